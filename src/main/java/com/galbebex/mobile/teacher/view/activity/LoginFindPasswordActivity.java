/*
 * Screen for resetting a password with a mobile number, an SMS code and a new password entered
 * twice. The SMS view's callback supplies an operateType "other" and phoneNumber map when the send
 * button is pressed, keeps whatever getMsg delivers in smsCode and shows the send result. The
 * complete button requires a non-empty typed code and matching passwords, posts the number and
 * password, and on success returns to the SMS login screen. The customer-service link asks for
 * confirmation before opening the dialer. onDestroy releases the SMS view's receiver and then
 * drops the view references.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

public class LoginFindPasswordActivity extends BaseActivity {

	// 标题栏
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	// 手机号码输入框
	@ViewInject(R.id.etPhoneNumber)
	private EmojiEditText etPhoneNumber;

	/**
	 * Composite widget holding the code input (etSmsCode) and its send button.
	 */
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;

	// 密码输入框
	@ViewInject(R.id.etPassword)
	private EmojiEditText etPassword;

	// 再次输入密码输入框
	@ViewInject(R.id.etRepeatPassword)
	private EmojiEditText etRepeatPassword;

	/**验证码发送情况提示框*/
	@ViewInject(R.id.smsCodeMessage)
	private TextView smsCodeMessage;
	
	// 拨打客服电话
	@ViewInject(R.id.tvCallCustomService)
	private TextView tvCallCustomService;

	// 完成按钮
	@ViewInject(R.id.btnComplete)
	private Button btnComplete;

	/**
	 * Content delivered through the SMS callback's getMsg; the click handler reads the typed code
	 * from etSmsCode instead, and onDestroy clears this field.
	 */
	private String smsCode;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_find_password);
		// Fills the @ViewInject fields that init and click dereference, so it must run before
		// them.
		ViewUtils.inject(this);
	}

	private final String pageName = "LoginFindPasswordActivity";
	
	@Override
	public void init() {
		// 初始化Header栏
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						LoginFindPasswordActivity.this, R.string.find_password));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginFindPasswordActivity.this.finish();
					}
				});
			}
		});

		// 验证码
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			@Override
			public void getMsg(String content) {
				smsCode = content;
			}

			@Override
			public Map<String, String> clickSendButton() {
				// Parameters for the send-code request; the number is taken as typed, without
				// trimming.
				Map<String, String> map = new HashMap<String, String>();
				map.put("operateType", "other");
				map.put("phoneNumber", etPhoneNumber.getText().toString());
				return map;
			}

			@Override
			public void isSended(boolean flag, String msg) {
				// The number is trimmed for display; the failure template also receives the server
				// message.
				String mobile = etPhoneNumber.getText().toString().trim();//获取手机号码
				String str;
				if (flag) {//如果短信发送成功，显示成功提示消息
					String template = getResources().getString(R.string.sms_code_message);
					str  =  String.format(template, mobile);
				} else {
					String template = getResources().getString(R.string.sms_code_fail_message);
					str = String.format(template, mobile, msg);
				}
				smsCodeMessage.setText(str);
				smsCodeMessage.setVisibility(View.VISIBLE);
			}
		});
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
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onDestroy() {
		
		xUtil.dimissLoadingDialog();
		// The receiver is unregistered before smsCodeView is nulled below, because the reference
		// is needed for the call.
		smsCodeView.unregisterReceiver();
		
		// 标题栏
		header = null;
		// 手机号码输入框
		etPhoneNumber = null;
		// 短信验证码多组件
		smsCodeView = null;
		// 密码输入框
		etPassword = null;
		// 再次输入密码输入框
		etRepeatPassword = null;
		// 拨打客服电话
		tvCallCustomService = null;
		// 完成按钮
		btnComplete = null;
		// 发送的短信验证码
		smsCode = null;

		// Only asks the VM to collect after the references are dropped; the VM may ignore the
		// request.
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.btnComplete, R.id.tvCallCustomService })
	public void click(View v) {
		switch (v.getId()) {
		// 完成
		case R.id.btnComplete:
			String phoneNumber = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String repeatPassword = etRepeatPassword.getText().toString().trim();
			String mSmsCode = ((EmojiEditText) smsCodeView
					.findViewById(R.id.etSmsCode)).getText().toString().trim();
			// Checks run in order and stop at the first failure: first an empty code, then a
			// password mismatch. Two empty password fields compare equal and pass.
			if (TextUtils.isEmpty(mSmsCode)) {
				baseUtil.makeText(getApplication(), "请输入手机收到的验证码");
				break;
			}
			if (!password.equals(repeatPassword)) {
				baseUtil.makeText(getApplication(), Constant.PASSWORD_DIFFERENT);
				break;
			}
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// The number is sent as j_username and the new password as j_password.
			paramsMap.put("j_username", phoneNumber);
			paramsMap.put("j_password", password);
			paramsMap.put("viewName", getClass().getName());
			xUtil.sendRequestByPost(this, "http://www.baidu.com",
					paramsMap, new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							// Any successful HTTP response, whatever its body, opens the SMS login
							// screen and closes this one.
							Intent intent = new Intent(LoginFindPasswordActivity.this,LoginBySmsCodeActivity.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(getApplication(), "重置密码失败");
						}
					});
			break;
		// 拨打客服电话
		case R.id.tvCallCustomService:
			final String title = ResourceUtil.getStringByID(
					LoginFindPasswordActivity.this, R.string.contact_custom_service);
			final String content = ResourceUtil.getStringByID(
					LoginFindPasswordActivity.this, R.string.call_alert_msg);
			final ConfirmDialog confirmDialog = new ConfirmDialog(
					LoginFindPasswordActivity.this, title, content, "拨打", "返回");
			// The dialog cannot be dismissed with Back, so only its two buttons close it.
			confirmDialog.setCancelable(false);
			confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
				@Override
				public void doConfirm() {
					confirmDialog.dismiss();
					// ACTION_DIAL opens the dialer with the service number filled in and places no
					// call by itself.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ ResourceUtil.getStringByID(
											LoginFindPasswordActivity.this,
											R.string.custom_service_phone)));
					startActivity(intent);
				}

				@Override
				public void doCancel() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			break;
		default:
			break;
		}
	}
}
