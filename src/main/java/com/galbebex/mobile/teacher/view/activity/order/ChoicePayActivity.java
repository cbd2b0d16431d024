/*
 * Lets the user pay for an order, passed in as a PayNeed extra, from the wallet balance or by
 * handing it to the Alipay payment screen. init requests the account balance, stores the
 * "available" amount in canToCashBalance and shows it next to the order total. The three
 * checkboxes act as one choice: a click on one clears the other two, and tvPay acts on whichever
 * box is checked. Wallet payment posts the order id to the pay endpoint only when the price does
 * not exceed the fetched balance.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.alipay.pay.PayActivity;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.PayNeed;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class ChoicePayActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.cbWalletpay)private CheckBox cbWalletpay;
	@ViewInject(R.id.cbAlipay)private CheckBox cbAlipay;
	@ViewInject(R.id.cbWxpay)private CheckBox cbWxpay;
	@ViewInject(R.id.tv1)private TextView tv1;
	/**
	 * Read from the "payNeed" intent extra in init; its price is a string that is parsed with
	 * Double.parseDouble wherever it is used.
	 */
	private PayNeed payNeed;
	@ViewInject(R.id.tv2) private TextView tv2;
	
	/**
	 * Stays 0.0 until the balance reply arrives, so a wallet payment tried before then is refused
	 * for any positive price.
	 */
	private double canToCashBalance;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choice_pay);
		ViewUtils.inject(this);
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("选择支付方式");
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChoicePayActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	public void init() {
		//余额
		xUtil.sendRequestByPost(this, XUtil.setMethod("/account.action?action=get"), null, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String)responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					StringMap balanceMap = (StringMap)resultModel.getDatas();
					// "available" must arrive as a JSON string for the cast and parse to work.
					canToCashBalance = Double.parseDouble((String)balanceMap.get("available"));
					tv1.setText("当前余额："+"￥"+canToCashBalance);
				} else {
					baseUtil.makeText(ChoicePayActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(ChoicePayActivity.this, Constant.NETWORK_ERROR);
			}
		});
		
		//支付金额
		
		payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
		// The price is parsed before it is shown, so it appears in decimal form: "50" is displayed
		// as 50.0.
		tv2.setText("学咖钱包支付 合计：￥"+Double.parseDouble(payNeed.getPrice()));
	}
	@Override
	public void operation() {
	}
	
	@OnClick({R.id.tvPay,R.id.cbWalletpay,R.id.cbAlipay,R.id.cbWxpay})
		public void click(View v){
		// A click toggles its own box first and then clears the other two, so at most one box
		// stays checked; clicking the box that is already checked leaves none checked.
		switch (v.getId()) {
		case R.id.cbWalletpay:
			cbAlipay.setChecked(false);
			cbWxpay.setChecked(false);
			break;

		case R.id.cbAlipay:
			cbWalletpay.setChecked(false);
			cbWxpay.setChecked(false);
			break;
			
		case R.id.cbWxpay:
			cbWalletpay.setChecked(false);
			cbAlipay.setChecked(false);
			break;
		case R.id.tvPay:
			if(cbWalletpay.isChecked()) {
				// Equal amounts pass: a price of 50.0 with a balance of 50.0 goes on to payment.
				if(Double.parseDouble(payNeed.getPrice())<=canToCashBalance){
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("payType", "3");
					paramsMap.put("orderId", payNeed.getOrderId());
					//订单支付
					xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=pay"), paramsMap, new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							// The reply body is not read here, and both success and failure close
							// the screen.
							baseUtil.makeText(ChoicePayActivity.this, "购买成功");
							ChoicePayActivity.this.finish();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(ChoicePayActivity.this, Constant.NETWORK_ERROR);
							ChoicePayActivity.this.finish();
						}
					});
				}else{
					baseUtil.makeText(this, "余额不足");
				}
			} else if(cbAlipay.isChecked()) {
				// The Alipay path passes the same PayNeed on and keeps this screen open
				// underneath.
				Intent intent = new Intent(this,PayActivity.class);
				intent.putExtra("payNeed", payNeed);
				startActivity(intent);
			} else if(cbWxpay.isChecked()) {
				
			}
			break;
		}
	}
}
