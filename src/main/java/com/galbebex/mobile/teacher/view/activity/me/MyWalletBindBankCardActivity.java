/*
 * Edits the teacher's bank card: card number, subbranch name, and bank name picked in
 * ChooseBankActivity, prefilled from the cached teacher profile JSON. Saving checks that all three
 * are non-empty and that the card number is 16–19 characters long, then asks for the password in
 * an InputDialog. The confirmed values are posted to /info.action?action=bank_post, and on code
 * "200" the updated profile JSON replaces the cached preference and the activity finishes with
 * RESULT_OK. The "fromPage" extra decides whether the result intent names the card list screen or
 * the withdrawal screen.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.InputDialog;

import java.util.Map;

public class MyWalletBindBankCardActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView	header;

	@ViewInject(R.id.etCardNumber)
	private EmojiEditText									etCardNumber;
	@ViewInject(R.id.etDepositBank)
	private EmojiEditText									etDepositBank;
	@ViewInject(R.id.tvBank)
	private TextView									tvBank;
	@ViewInject(R.id.rlBank)
	private RelativeLayout									rlBank;
	@ViewInject(R.id.btnOk)
	private TextView									btnOk;

	/**
	 * Request code for ChooseBankActivity; onActivityResult reads only the result code.
	 */
	private int REQUEST_CODE = 0;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_bank_card);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		// 初始化标题
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletBindBankCardActivity.this,
						R.string.bank_card_bind));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyWalletBindBankCardActivity.this.finish();// 返回
					}
				});
			}
		});
		// Prefills the form from the cached profile; with no cached profile all fields stay empty.
		renderView();

	}

	/**
	 * 渲染页面
	 */
	private void renderView(){
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(teacherInfoJson)
					.getModel();
			String bankName = teacherInfo.getBankName();
			String subbranchName = teacherInfo.getSubbranchName();
			String bankCard = teacherInfo.getBankCard();

			tvBank.setText(bankName);
			etDepositBank.setText(subbranchName);
			etCardNumber.setText(bankCard);
		}
	}
	
	
	@Override
	public void operation() {
		
		
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Dismisses xUtil's loading dialog in case the save request is still pending, then clears
		// the view references.
		xUtil.dimissLoadingDialog();

		header = null;
		etCardNumber = null;
		etDepositBank = null;
		tvBank = null;
		rlBank = null;
		btnOk = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * The xUtils OnClick annotation binds both views to this method; the binding is set up by
	 * ViewUtils.inject in onCreateImpl.
	 */
	@OnClick({R.id.rlBank,R.id.btnOk})
	public void click(View v) {
		switch (v.getId()){
		case R.id.rlBank://选择银行
			Intent intent = new Intent(this,ChooseBankActivity.class);
			MyWalletBindBankCardActivity.this.startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.btnOk://点击保存按钮
			final String bankCard = etCardNumber.getText().toString().trim();
			final String bankName = tvBank.getText().toString().trim();
			final String subbranchName = etDepositBank.getText().toString().trim();
			if(StringUtils.isEmpty(bankCard) || StringUtils.isEmpty(bankName) || StringUtils.isEmpty(subbranchName)){
				this.baseUtil.makeText(this, Constant.FIELD_BLANK);
				return;
			}
			// Length is counted on the trimmed text: 15 characters is rejected, 16 and 19 are
			// accepted, 20 is rejected.
			if(bankCard.length()<16 || bankCard.length()>19){
				this.baseUtil.makeText(this, "银行卡号位数应在16-19位之间");
				return;
			}

			// Non-cancelable by outside touch; the text typed into the dialog is sent to the
			// listener as the password.
			final InputDialog confirmInputDialog = InputDialog
					.createBuilder(this, getSupportFragmentManager())
					.setDialogTitle(ResourceUtil.getStringByID(this, R.string.hint_password))
					.setCancelButtonTitle(ResourceUtil.getStringByID(this, R.string.btn_cancel))
					.setOtherButtonTitles(ResourceUtil.getStringByID(this, R.string.btn_ok))
					.setCancelableOnTouchOutside(false).show();
			confirmInputDialog.setInputDialogListener(new InputDialog.InputDialogListener() {

				@Override
				public void onOtherButtonClick(String content, int index) {
					// The profile is read again here; if none is cached, confirming does nothing
					// and no request is sent.
					String teacherInfoJson = baseUtil.getStringSharedPreferences(MyWalletBindBankCardActivity.this,"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
					if (!StringUtils.isEmpty(teacherInfoJson)) {
						TeacherSelfInfoModel model = new TeacherSelfInfoModel(teacherInfoJson).getModel();
						// Values are read from the views again at confirmation time rather than
						// taken from the validated copies above.
						model.setBankCard(etCardNumber.getText().toString().trim());
						model.setBankName(tvBank.getText().toString().trim());
						model.setSubbranchName(etDepositBank.getText().toString().trim());
						model.setPassword(content);
						// Serialised before the request, so this exact snapshot is written to the
						// preference only after the server answers "200".
						final String datasJson = model.getJsonString();
						// The model builds the request parameters from the fields just set;
						// "viewName" is added on top of them.
						Map<String, Object> paramsMap = model.genBankInfoRequestParams();
						paramsMap.put("viewName", this.getClass().getName());
						xUtil.sendRequestByPost(MyWalletBindBankCardActivity.this, XUtil.setMethod("/info.action?action=bank_post"), paramsMap,
								new XUtil.PostCallbackIA() {
									@SuppressWarnings("unchecked")
									@Override
									public <T> void onSuccess(ResponseInfo<T> responseInfo) {
										String jsonData = (String) responseInfo.result;

										Gson gson = new Gson();
										ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
										if(resultModel.getCode().equals("200")){
											baseUtil.setStringSharedPreferences(MyWalletBindBankCardActivity.this,"SYSTEM_INFORMATION_TEACHER", "teacherInfo", datasJson);
											Intent returnIntent;
											String fromActivity = getIntent().getStringExtra("fromPage");
											// Any value other than "MyWalletBankCardList" is
											// treated as a call from the withdrawal screen.
											if(fromActivity.equals("MyWalletBankCardList")){
												returnIntent = new Intent(MyWalletBindBankCardActivity.this,
														MyWalletBankCardListActivity.class);
											}else{//从提现页面来
												returnIntent = new Intent(MyWalletBindBankCardActivity.this,
														MyWalletToCashActivity.class);
											}
											setResult(RESULT_OK, returnIntent);
											MyWalletBindBankCardActivity.this.finish();
										}else{
											baseUtil.makeText(MyWalletBindBankCardActivity.this, resultModel.getContent());
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										
									}
								});
					}
				}

				@Override
				public void onDismiss(InputDialog inputDialog, boolean isCancel) {
				
				}
			});
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case RESULT_OK:
			// ChooseBankActivity returns the chosen bank under the "bank" extra; only the bank
			// label is updated, and the card fields are left as they are.
			Bundle bundle = intent.getExtras();
			String bank = bundle.getString("bank");
			tvBank.setText(bank);
			break;
		default:
			break;
		}
	}
}
