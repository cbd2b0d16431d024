/*
 * Shows the teacher's wallet summary: current balance, frozen amount, total income and coupon,
 * fetched by a POST to /statistics.action. If the cached "isOrgTeacher" preference is true, the
 * amounts are masked instead and a non-cancelable dialog finishes the screen whenever it is
 * closed. Otherwise the balance and the minimum withdrawal amount from the response are kept in
 * fields and handed to the withdrawal screen. When that screen returns RESULT_OK, the summary is
 * fetched again and RESULT_OK is passed on to this activity's caller.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class MyWalletActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView			header;

	@ViewInject(R.id.tvCurrentBalance)
	private TextView									tvCurrentBalance;
	@ViewInject(R.id.tvWithdrawals)
	private TextView									tvWithdrawals;
	@ViewInject(R.id.tvTotalIncome)
	private TextView									tvTotalIncome;	
	@ViewInject(R.id.tvCoupon)
	private TextView									tvCoupon;	
	@ViewInject(R.id.rlToCash)
	private RelativeLayout							rlToCash;
	@ViewInject(R.id.rlTradeDetail)
	private RelativeLayout							rlTradeDetail;
	@ViewInject(R.id.rlWithdrawalsDetail)
	private RelativeLayout							rlWithdrawalsDetail;

	/**
	 * Request code for the withdrawal screen; onActivityResult checks only the result code, so
	 * this value is never compared.
	 */
	private static int								REQUEST_CODE	= 0;

	private String advanceBalance;
	/**
	 * Two-decimal "account" value from the last successful fetch; it stays null until a response
	 * with code "200" arrives, and it is sent as the "canToCashBalance" extra.
	 */
	private String currentBalance;
	/**
	 * Two-decimal "applycash" value from the response, passed to the withdrawal screen as
	 * "minCash".
	 */
	private String minCash;
	private boolean isOrgTeacher;//是否机构老师
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		// 初始化标题
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletActivity.this,
						R.string.my_wallet));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyWalletActivity.this.finish();// 返回
					}
				});
			}
		});

		// Read before addEventListener() because that method branches on this flag; it defaults to
		// false when the preference was never written.
		isOrgTeacher = baseUtil.getBooleanSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "isOrgTeacher", false);
		// 注册事件监听
		addEventListener();
	}


	@Override
	public void operation() {
		// Masked teachers get no network call, so the coupon field and the balance fields keep
		// their layout text.
		if(isOrgTeacher){
			tvCurrentBalance.setText("*******");
			tvWithdrawals.setText("*******");
			tvTotalIncome.setText("*******");
		}else{
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("viewName", this.getClass().getName());
			xUtil.sendRequestByPost(this, XUtil.setMethod("/statistics.action"),
					paramsMap, new XUtil.PostCallbackIA() {
						@SuppressWarnings("unchecked")
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
	
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
							// The server's code is compared as the string "200"; any other code
							// shows the server's message in a toast instead of updating the views.
							if(resultModel.getCode().equals("200")){
								StringMap data = (StringMap) resultModel.getDatas();
								// Each amount is formatted to two decimals first; if the result is
								// empty, the view keeps its previous text rather than being
								// cleared.
								currentBalance = BaseUtil.getDecimalTwo((String) data.get("account"));
								if(!StringUtils.isEmpty(currentBalance)) tvCurrentBalance.setText(currentBalance);
								String withdraw = BaseUtil.getDecimalTwo((String) data.get("freeze"));
								if(!StringUtils.isEmpty(withdraw)) tvWithdrawals.setText(withdraw);
								String totalIncome = BaseUtil.getDecimalTwo((String) data.get("income"));
								if(!StringUtils.isEmpty(totalIncome)) tvTotalIncome.setText(totalIncome);
								// Unlike the three amounts, the coupon value is shown exactly as
								// received, with no decimal formatting.
								String coupon = (String) data.get("coupon");
								if(!StringUtils.isEmpty(coupon)) tvCoupon.setText(coupon);
								// Only stored here, not displayed; a later tap on the withdrawal
								// row reads it.
								minCash = BaseUtil.getDecimalTwo((String) data.get("applycash"));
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
		
	}

	/**
	 * 注册事件监听
	 */
	private void addEventListener() {
		// For masked teachers both dialog buttons dismiss it and finish the activity, and the
		// three row listeners below are never attached.
		if(isOrgTeacher){
			final AlertDialog alertDialog = new AlertDialog(this, "","功能正在开发中，如有问题请咨询开发部\n\r","确定");
			alertDialog.setCancelable(false);
			alertDialog.setCallback(new AlertDialog.DialogCallback() {
				
				@Override
				public void doConfirm() {
					alertDialog.dismiss();
					MyWalletActivity.this.finish();
				}
				
				@Override
				public void doCancel() {
					alertDialog.dismiss();
					MyWalletActivity.this.finish();
				}
			});
			alertDialog.show();
			
		}else{
			rlToCash.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWalletActivity.this,MyWalletToCashActivity.class);
					// Passes the values from the latest fetch; before the first successful fetch
					// both extras are null.
					intent.putExtra("canToCashBalance", currentBalance);
					intent.putExtra("minCash", minCash);
					MyWalletActivity.this.startActivityForResult(intent,REQUEST_CODE);
				}
			});
			rlTradeDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWalletActivity.this,
							MyWalletIncomeListActivity.class);
					MyWalletActivity.this.startActivity(intent);	
				}
			});
			rlWithdrawalsDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWalletActivity.this,
							MyWalletTradeDetailActivity.class);
					// The transaction detail screen receives the same balance under the same extra
					// key as the withdrawal screen.
					intent.putExtra("canToCashBalance", currentBalance);
					MyWalletActivity.this.startActivity(intent);	
				}
			});
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提现后重新取余额，并告诉"我的"页面刷新
		if (resultCode == RESULT_OK) {
			operation();
			// Setting the result here means the caller sees RESULT_OK whenever this screen later
			// finishes, even by the back button.
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Closes xUtil's loading dialog before the activity is destroyed, since the statistics
		// request may still be pending.
		xUtil.dimissLoadingDialog();

		super.onDestroy();
	}


}
