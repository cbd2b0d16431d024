/*
 * Lets the teacher replace the bound phone number. It shows the current number passed in by the
 * caller, requests an SMS code through SmsCodeView, and posts the new number, password and code to
 * the account endpoint. The send-code button stays disabled until the new-number field holds text.
 * On a "200" reply the new number is written to the shared preferences entry that the code request
 * reads, and is handed back to the caller as the "mobile" extra with RESULT_OK before the screen
 * closes.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneNumberActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tvCurrentPhoneNumber)
	private TextView tvCurrentPhoneNumber;
	@ViewInject(R.id.etNewPhoneNumber)
	private EditText etNewPhoneNumber;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	/**
	 * Send-code button that lives inside smsCodeView; it is not injected, so init() looks it up in
	 * that view's own layout.
	 */
	private Button button;
	@ViewInject(R.id.btnOk)
	private TextView btnOk;

	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_bind_phone_number);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						BindPhoneNumberActivity.this,
						R.string.bind_phone_number));

			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BindPhoneNumberActivity.this.finish();
					}
				});

			}

		});

		// The button starts grey and disabled, so no code can be requested before a new number has
		// been typed.
		button = (Button) smsCodeView.findViewById(R.id.button);
		button.setBackgroundResource(R.color.lightgray);
		button.setEnabled(false);

		etNewPhoneNumber.addTextChangedListener(new TextWatcher() {

			// 文本改变前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 文本改变时
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text enables the button. Clearing the field, for example deleting
				// the last digit so the length drops to 0, greys it out again and shows a prompt
				// toast.
				if (s.length() > 0) {
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
					baseUtil.makeText(BindPhoneNumberActivity.this,"请填写手机号码");
				}
			}

			// 文本改变后
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("/teacherUser.action?action=get_account_code");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {

			@Override
			public void getMsg(String content) {

			}

			@Override
			public Map<String, String> clickSendButton() {
				// The code is requested for the number saved in preferences under "mobile", which
				// is the currently bound one, or an empty string if none is stored; null is
				// returned in place of a parameter map.
				String mobile=baseUtil.getStringSharedPreferences(BindPhoneNumberActivity.this, 
						"SYSTEM_INFORMATION_TEACHER", "mobile", "");
				smsCodeView.setMobile(mobile);
				Map<String, String> map = null;
				return map;
			}
		});

		// The number shown as current comes only from the launching intent's "mobile" extra.
		String mobile = getIntent().getStringExtra("mobile");
		tvCurrentPhoneNumber.setText(mobile);
	}
	@OnClick({ R.id.btnOk})
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnOk:
			String mSmsCode = ((EditText) smsCodeView
					.findViewById(R.id.etSmsCode)).getText().toString().trim();// 验证码
			String newMobile = etNewPhoneNumber.getText().toString().trim();//手机号
			String password = etPassword.getText().toString(); //设置密码
					
			// The code and the number are trimmed before this check but the password is not, so a
			// password made only of spaces still counts as filled in.
			if (!StringUtils.isEmpty(mSmsCode)
					&& !StringUtils.isEmpty(newMobile)
					&& !StringUtils.isEmpty(password)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", newMobile);
				params.put("password", password);
				params.put("verify", mSmsCode);
				xUtil.sendRequestByPost(BindPhoneNumberActivity.this,XUtil
						.setMethod("/teacherUser.action?action=account_post"),
						params, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel result = gson.fromJson(jsonData,
										ResultModel.class);

								// Only the string code "200" counts as success; any other code
								// shows the server's content message and keeps the screen open.
								if (result.getCode().equals("200")) {
									baseUtil.makeText(BindPhoneNumberActivity.this,Constant.SAVE_SUCCESS);
									// The number is read from the field again without trimming, so
									// if it had surrounding spaces it differs from the trimmed
									// value that was posted.
									String mobile=etNewPhoneNumber.getText().toString();
									baseUtil.setStringSharedPreferences(BindPhoneNumberActivity.this,"SYSTEM_INFORMATION_TEACHER", "mobile",mobile);
									Intent intent = new Intent(BindPhoneNumberActivity.this,PersonSettingActivity.class);
									intent.putExtra("mobile", mobile);
									BindPhoneNumberActivity.this.setResult(RESULT_OK, intent);
									
									BindPhoneNumberActivity.this.finish();

								} else {
									baseUtil.makeText(BindPhoneNumberActivity.this,result.getContent());
								}
							}

							@Override
							public void onFailure(
									com.lidroid.xutils.exception.HttpException error,
									String msg) {
							}
						});

			} else {
				baseUtil.makeText(this, Constant.FIELD_BLANK);
			}

			break;
		default:
			break;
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// smsCodeView must unregister its receiver before the field is nulled below; otherwise the
		// call would have no object to run on.
		xUtil.dimissLoadingDialog();
		smsCodeView.unregisterReceiver();
		header = null;
		tvCurrentPhoneNumber = null;
		etNewPhoneNumber = null;
		etPassword = null;
		smsCodeView = null;
		button = null;
		btnOk=null;
		System.gc();
	super.onDestroy();
	}

}
