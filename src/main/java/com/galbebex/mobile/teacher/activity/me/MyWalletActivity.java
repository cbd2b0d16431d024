/*
 * Wallet screen for a teacher. init can hide the coupon row, depending on the launch extra "type".
 * operation posts once to the statistics endpoint and fills in the balances, the incomes and the
 * coupon text. It also keeps the current balance and the minimum cash-out amount for later clicks.
 * click opens the cash-out, trade-detail or coupon-list screens, passing the balance values stored
 * at that moment.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

public class MyWalletActivity extends BaseActivity{

	@ViewInject(R.id.btnBack) private LinearLayout btnBack;
	@ViewInject(R.id.tvCurrentBalance) private TextView tvCurrentBalance;
	@ViewInject(R.id.tvAdvanceBalance) private TextView tvAdvanceBalance;
	@ViewInject(R.id.tvMonthIncome) private TextView tvMonthIncome;
	@ViewInject(R.id.tvTotalIncome) private TextView tvTotalIncome;
	@ViewInject(R.id.rlToCash)  private RelativeLayout rlToCash;
	@ViewInject(R.id.rlTradeDetail) private RelativeLayout rlTradeDetail;
	@ViewInject(R.id.tvCoupon) private TextView tvCoupon;
	@ViewInject(R.id.rlCoupon) private RelativeLayout rlCoupon;
	@ViewInject(R.id.ivCouponLine) private ImageView  ivCouponLine;
	
	/**
	 * Request code passed to startActivityForResult when the cash-out screen is opened.
	 */
	private static int REQUEST_CODE = 0;
	/**
	 * Remains 0.0 until the statistics response arrives. A tap on the cash-out row before then
	 * passes 0.0.
	 */
	private Double currentBalance = 0.0;
	private Double advanceBalance = 0.0;	//垫付款
	private double minCash = 0.0;			//用户余额提现所需的最小金额
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		String type = getIntent().getStringExtra("type");		//type为onlyBalance时只显示账户余额，隐藏优惠券
		// Checks for null before calling equals. An absent extra, or any value other than
		// "onlyBalance", leaves the coupon row visible.
		if(type != null && type.equals("onlyBalance")){
			rlCoupon.setVisibility(View.GONE);
			ivCouponLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void operation() {
		xUtil.sendRequestByPost(this, XUtil.setMethod("/statistics.action"), null, new XUtil.PostCallbackIA(){
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap data = (StringMap) resultModel.getDatas();
					String currentMoney = (String) data.get("account");				//余额
					// A missing or empty field leaves the text from the layout in place and keeps
					// the stored value at its previous amount.
					if(!StringUtils.isEmpty(currentMoney)){
						currentBalance = Double.parseDouble(currentMoney);
						// String.valueOf(Double) always shows at least one decimal, so "12" is
						// displayed as "￥12.0" and "12.5" as "￥12.5".
						tvCurrentBalance.setText("￥"+String.valueOf(currentBalance));
					}
					
					String advanceMoney = (String) data.get("moneyRemaining");				//垫付款
					if(!StringUtils.isEmpty(advanceMoney)){
						advanceBalance = Double.parseDouble(advanceMoney);
						tvAdvanceBalance.setText("￥"+String.valueOf(advanceBalance));
					}
					
					String monthIncome = (String) data.get("mincome");				//本月教学收入
					if(!StringUtils.isEmpty(monthIncome)){
						tvMonthIncome.setText("￥"+Double.parseDouble(monthIncome)); 
					}
					String totalIncome = (String) data.get("income");				//累计教学收入
					if(!StringUtils.isEmpty(totalIncome)){
						tvTotalIncome.setText("￥"+Double.parseDouble(totalIncome));
					}
					String coupon = (String) data.get("coupon");
					if(!StringUtils.isEmpty(coupon)){
						tvCoupon.setText(coupon);
					}
					// There is no empty check here, unlike the fields above. A "200" response must
					// carry "applycash" as a numeric string.
					minCash = Double.parseDouble((String) data.get("applycash"));
				}else{
					baseUtil.makeText(MyWalletActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyWalletActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		
		// Only these view references are cleared.
		this.btnBack = null;
		this.tvCurrentBalance = null;
		this.tvMonthIncome = null;
		this.tvTotalIncome = null;
		this.rlToCash = null;
		this.rlTradeDetail = null;
		
		System.gc();
		super.onDestroy();
	}

	@OnClick({R.id.btnBack,R.id.rlToCash,R.id.rlTradeDetail,R.id.rlCoupon})
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.rlToCash:
			Intent intent = new Intent(this,MyWalletToCashActivity.class);
			// currentBalance is a boxed Double, so this call resolves to the Serializable overload
			// of putExtra. minCash is a primitive and goes through the double overload.
			intent.putExtra("canToCashBalance", currentBalance);	//可提现金额
			intent.putExtra("minCash", minCash);	//最小提现金额
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.rlTradeDetail:
			Intent intent1 = new Intent(this,MyWalletTradeDetailActivity.class);
			intent1.putExtra("canToCashBalance", currentBalance);	//可提现金额
			startActivity(intent1);
			break;
		case R.id.rlCoupon:
			// Reuses the intent variable declared in the cash-out case, which is in scope for the
			// whole switch.
			intent = new Intent(this, CouponListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
