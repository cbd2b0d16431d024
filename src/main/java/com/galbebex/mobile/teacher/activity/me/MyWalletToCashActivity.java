/*
 * Lets a teacher withdraw wallet balance to a bound bank card. renderView reads the cached teacher
 * info from shared preferences to fill bankName, bankCard and the bank card row. It also reads the
 * withdrawable balance and the minimum amount from the launching Intent, and uses them to enable
 * or disable the amount field and the pay button. click checks the card, the typed amount and the
 * minimum, asks for a password in an InputDialog, checks the balance, then posts the request and
 * on success returns RESULT_OK. The header's right button opens MyWalletBindBankCardActivity, and
 * onActivityResult relabels that button and fades a message in and out when a card was bound.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.galbebex.mobile.teacher.substance.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.view.InputDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包 - 提现
 * 
 * @ClassName: MyWalletToCashActivity
 * 
 */
public class MyWalletToCashActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult when opening the bank card page;
	 * onActivityResult switches only on resultCode.
	 */
	private int REQUEST_CODE = 0;

	/**
	 * Withdrawable balance from the Intent extra of the same name, 0 when absent; the password
	 * dialog compares the typed amount against it before posting.
	 */
	private Double canToCashBalance;
	
	/**
	 * Smallest amount allowed per withdrawal, from the minCash extra with 1500 as default;
	 * renderView and click both compare against it.
	 */
	private double minCash;

	/**
	 * Bank name and card number, set only by renderView from the cached teacher info; a null or
	 * empty bankCard makes click refuse to withdraw.
	 */
	private String bankName = null;
	private String bankCard = null;
	// 通用头部
	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;

	@ViewInject(R.id.llBankCard)
	private LinearLayout llBankCard;

	@ViewInject(R.id.etTurnOutAmount)
	private EditText etTurnOutAmount;

	@ViewInject(R.id.tvPay)
	private TextView tvPay;

	@ViewInject(R.id.tvMsg)
	private TextView tvMsg;
	
	/**
	 * Right header button, kept from the otherButton callback so onActivityResult can relabel it;
	 * null until that callback runs.
	 */
	private TextView otherButton = null;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// 设置布局文件
		setContentView(R.layout.activity_wallet_to_cash);
		// Injects the @ViewInject fields and binds the @OnClick method; it must follow
		// setContentView so the ids resolve in the inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// 通用头部回调
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			// 设置通用头部标题
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						MyWalletToCashActivity.this, R.string.toCash));
			}

			// 通用头部返回
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回
						finish();
					}
				});
			}

			// 通用头部右侧按钮
			@Override
			public void otherButton(TextView btnOther) {
				otherButton = btnOther;
				// The label follows the cached teacher info: modify when a bank card number is
				// saved, add when there is no cached info or its card number is empty.
				String teacherInfoJson = baseUtil.getStringSharedPreferences(
						MyWalletToCashActivity.this, "SYSTEM_INFORMATION_TEACHER",
						"teacherInfo", null);
				if (!StringUtils.isEmpty(teacherInfoJson)) {
					TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(
							teacherInfoJson).getModel();
					if (!StringUtils.isEmpty(teacherInfo.getBankCard()))
						btnOther.setText(ResourceUtil.getStringByID(
								MyWalletToCashActivity.this, R.string.modify));
					else
						btnOther.setText(ResourceUtil.getStringByID(
								MyWalletToCashActivity.this, R.string.add));
				}else{
					btnOther.setText(ResourceUtil.getStringByID(
							MyWalletToCashActivity.this, R.string.add));
				}

				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent bindIntent = new Intent(
								MyWalletToCashActivity.this,
								MyWalletBindBankCardActivity.class);
						bindIntent.putExtra("fromPage", "MyWalletBankCardList");
						// The result arrives in onActivityResult, which on RESULT_OK relabels this
						// button and shows tvMsg.
						startActivityForResult(bindIntent, REQUEST_CODE);
					}
				});
			}
		});
	}

	/**
	 * 数据填充到view中
	 */
	private void renderView() {
		// Same preferences file and key as the header button; when nothing is cached, bankName and
		// bankCard keep their earlier values.
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo",
				null);
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			Gson gson = new Gson();
			TeacherSelfInfoModel teacherInfo = gson.fromJson(teacherInfoJson,
					TeacherSelfInfoModel.class);
			bankName = teacherInfo.getBankName();
			bankCard = teacherInfo.getBankCard();
		}
		// The bank card row is rebuilt only when a card number exists, and removeAllViews runs
		// first so repeated calls do not stack rows.
		if (!StringUtils.isEmpty(bankCard)) {
			llBankCard.removeAllViews();
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_bank_card, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvDescription = (TextView) view
					.findViewById(R.id.tvDescription);

			tvTitle.setText(bankName);
			// Only numbers with at least 16 characters show their last four digits, e.g.
			// 6222020200112233445 (19 characters) gives substring(15, 19) and shows 尾号3445;
			// shorter numbers keep the layout's default description.
			if (!StringUtils.isEmpty(bankCard) && bankCard.length() >= 16)
				tvDescription.setText("尾号"
						+ bankCard.substring(bankCard.length() - 4,
								bankCard.length()));
			llBankCard.addView(view);
		}

		// Defaults apply when the launcher omits an extra: balance 0 and minimum 1500, so with no
		// extras withdrawal is disabled.
		canToCashBalance = getIntent().getDoubleExtra("canToCashBalance", 0);	
		minCash = getIntent().getDoubleExtra("minCash", 1500);
		
		// Example: a balance of 1200 with a minimum of 1500 disables both the amount field and the
		// pay button and puts the minimum in the hint; a balance of 2000 enables them and the hint
		// reads 可提现2000.0元.
		if(canToCashBalance >= minCash){
			etTurnOutAmount.setHint("可提现" + canToCashBalance + "元");
			tvPay.setBackgroundResource(R.drawable.selector_button_dark_yellow);
			tvPay.setEnabled(true);
			etTurnOutAmount.setEnabled(true);
		}else{
			etTurnOutAmount.setHint("余额小于" + String.valueOf(minCash) + "元，不可提现");
			tvPay.setBackgroundResource(R.color.lightgray);
			tvPay.setEnabled(false);
			etTurnOutAmount.setEnabled(false);
		}

	}

	@Override
	public void operation() {
		renderView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Activity销毁时调用
	@Override
	protected void onDestroy() {
		// Closes any loading dialog left by a pending request before the views are released.
		xUtil.dimissLoadingDialog();
		// 释放控件资源
		header = null;
		llBankCard = null;
		etTurnOutAmount = null;
		tvPay = null;
		tvMsg = null;
		otherButton = null;
		// Only a request; the VM may ignore it.
		System.gc(); // 请求垃圾回收
		super.onDestroy();
	}

	// 控件点击事件
	@OnClick(R.id.tvPay)
	public void click(View v) {
		String money;
		switch (v.getId()) {
		case R.id.tvPay:
			// Checks run in order: bound card, non-empty amount, numeric amount, at least minCash;
			// each failure shows a toast and breaks out of the switch without opening the dialog.
			if (!StringUtils.isEmpty(bankCard)) {
				money = etTurnOutAmount.getText().toString();
				if (StringUtils.isEmpty(money)) {
					baseUtil.makeText(MyWalletToCashActivity.this, Constant.PLEASE_INPUT_MONEY);
					break;
				}
				// Text that is not a number, such as "." alone, asks for the amount again.
				double amount;
				try {
					amount = Double.parseDouble(money);
				} catch (NumberFormatException e) {
					baseUtil.makeText(MyWalletToCashActivity.this, Constant.PLEASE_INPUT_MONEY);
					break;
				}
				// Example: with minCash 1500, typing 1000 shows the minimum message and typing
				// 1500 passes.
				if(amount<minCash){
					baseUtil.makeText(MyWalletToCashActivity.this, "每次提现金额不能少于" + minCash + "元");
					break;
				}
				// The password dialog cannot be dismissed by touching outside it, and the request
				// is sent only from its confirm button.
				InputDialog confirmInputDialog = InputDialog
						.createBuilder(MyWalletToCashActivity.this,
								getSupportFragmentManager())
						.setDialogTitle(
								ResourceUtil.getStringByID(
										MyWalletToCashActivity.this,
										R.string.hint_password))
						.setCancelButtonTitle(
								ResourceUtil.getStringByID(
										MyWalletToCashActivity.this,
										R.string.btn_cancel))
						.setOtherButtonTitles(
								ResourceUtil.getStringByID(
										MyWalletToCashActivity.this,
										R.string.btn_ok))
						.setCancelableOnTouchOutside(false).show();
				confirmInputDialog
						.setInputDialogListener(new InputDialog.InputDialogListener() {
							@Override
							public void onOtherButtonClick(String content,
									int index) {
								// The balance is checked only after the password is entered, by
								// parsing the same text again; e.g. typing 2500 with a balance of
								// 2000 gives 余额不足.
								if (Double.parseDouble(money) <= canToCashBalance) {
									Map<String, Object> paramsMap = new HashMap<String, Object>();
									// The amount is sent as the raw typed text, not as the parsed
									// double, together with the entered password.
									paramsMap.put("money", money);
									paramsMap.put("password", content);
									xUtil.sendRequestByPost(MyWalletToCashActivity.this, XUtil.setMethod("/account.action?action=applycash"), paramsMap,
											new XUtil.PostCallbackIA() {
												@Override
												public <T> void onSuccess(
														ResponseInfo<T> responseInfo) {
													// The response body is read as a JSON string holding
													// code, content and datas; any code other than 200
													// shows the server's content text.
													String jsonData = (String) responseInfo.result;
													Gson gson = new Gson();
													ResultModel resultModel = gson
															.fromJson(jsonData,
																	ResultModel.class);
													if (resultModel.getCode()
															.equals("200")) {
														// 请求成功
														@SuppressWarnings("unchecked")
														StringMap data = ((StringMap) resultModel
																.getDatas());
														String transactionSerialNumber = (String) data
																.get("transactionSerialNumber");
														// The alert cannot be cancelled, so the user must
														// press its button, which returns RESULT_OK to the
														// caller and closes this page.
														AlertDialog.Builder builder = new AlertDialog.Builder(MyWalletToCashActivity.this);
														builder.setMessage(Constant.MSG_APPLY_TO_CASH)
														       .setCancelable(false)
														       .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
														           @Override
														           public void onClick(DialogInterface dialog, int id) {
														              // 返回我的钱包页面
																		  Intent intent = new Intent(MyWalletToCashActivity.this, MyWalletActivity.class);
																		  setResult(RESULT_OK, intent);
															      		  finish();
														           }
														       }).show();
														builder.create();
													} else {
														baseUtil.makeText(MyWalletToCashActivity.this, resultModel.getContent());
													}
												}

												// Network failure tells the user to check the result later.
												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													baseUtil.makeText(MyWalletToCashActivity.this, "网络异常，请稍后查看提现结果");
												}
											});
								} else {
									baseUtil.makeText(MyWalletToCashActivity.this, "余额不足");
								}
							}

							@Override
							public void onDismiss(InputDialog inputDialog,
									boolean isCancel) {

							}
						});
			} else {
				baseUtil.makeText(MyWalletToCashActivity.this, "绑定银行卡后，才能提现");
			}
			break;
		}
	}

	// 添加银行卡回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only resultCode is examined, so any RESULT_OK triggers the relabel and message;
		// RESULT_CANCELED and other codes do nothing.
		switch (resultCode) {
		case RESULT_OK:
			otherButton.setText(ResourceUtil.getStringByID(
					MyWalletToCashActivity.this, R.string.modify));
			// Two-step fade: tvMsg goes from 30% to full opacity over 2 s, the end of that
			// animation starts the fade to transparent over 2 s, and the end of the second hides
			// tvMsg with GONE.
			final AlphaAnimation showAnim = new AlphaAnimation(0.3f, 1.0f);
			final AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
			showAnim.setDuration(2000);
			hideAnim.setDuration(2000);
			tvMsg.startAnimation(showAnim);
			// 0 is View.VISIBLE.
			tvMsg.setVisibility(0);
			showAnim.startNow();
			showAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					tvMsg.startAnimation(hideAnim);
					hideAnim.startNow();
				}
			});
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					tvMsg.setVisibility(View.GONE);
				}
			});

			break;
		case RESULT_CANCELED:

			break;
		}
	}

}
