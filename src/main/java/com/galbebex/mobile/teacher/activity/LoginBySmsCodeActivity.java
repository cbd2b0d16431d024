/*
 * Signs a teacher in with a mobile number and an SMS verification code. After xUtils injection,
 * init finds the send button inside SmsCodeView and enables it only while the number field holds
 * 11 characters. It also hands the view its request path plus a callback that copies the typed
 * number into it. Login posts the number and code; code 200 stores the profile, sets up push and
 * opens MainActivity, and code 102 forwards the number and code to registration and closes this
 * screen. Switching to password login passes the typed number and closes this screen too.
 */
package com.galbebex.mobile.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyOtherButtonView;
import com.galbebex.mobile.teacher.view.SmsCodeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginBySmsCodeActivity extends BaseActivity {

	// 标题布局
	@ViewInject(R.id.header)
	private HeaderOnlyOtherButtonView header;
	// 手机号码
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	// 验证码输入框
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	// 获取验证码
	private Button button;
	// 切换登陆方式
	@ViewInject(R.id.switchLoginWay)
	private TextView switchLoginWay;
	// 登录
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	/**
	 * Time of the last back press that showed the exit toast; it is 0 at first, so the first press
	 * never exits.
	 */
	private long mExitTime;
	/**
	 * Paired with onPageStart and onPageEnd so analytics counts this screen by one name.
	 */
	private final String pageName = "LoginBySmsCodeActivity";

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_smscode);
		// Must follow setContentView; the @ViewInject fields that init uses stay null until it
		// runs.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The send button lives inside SmsCodeView's layout, so it is looked up there rather than
		// injected.
		button = (Button) smsCodeView.findViewById(R.id.button);
		// 接受上个页面传递过来的手机号码
		String mobile = getIntent().getStringExtra("mobile");

		etPhoneNumber.setText(mobile);

		// Sets the initial button state from the extra: null, empty or not 11 characters, such as
		// 10 digits, gives a gray disabled button, and exactly 11 gives an enabled one.
		if (StringUtils.isEmpty(mobile) || mobile.length() != 11) {
			button.setBackgroundResource(R.color.lightgray);
			button.setEnabled(false);
		} else {
			button.setBackgroundResource(R.color.lightbluegreen);
			button.setEnabled(true);
		}

		// 初始化标题布局
		header.setCallback(new HeaderOnlyOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginBySmsCodeActivity.this, R.string.login));
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(LoginBySmsCodeActivity.this, R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent registerIntent = new Intent(LoginBySmsCodeActivity.this, LoginRegisterActivity.class);
						startActivity(registerIntent);
					}
				});
			}
		});

		// 监听手机输入框的文本改变事件
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the button in step with each edit, using the same untrimmed 11-character
				// test as init.
				if (s.length() == 11) {
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 初始化验证码输入框
		smsCodeView.setHint("请输入手机收到的验证码");
		// The view is given this path and, through the callback below, the number typed at the
		// time it calls clickSendButton.
		smsCodeView.setUrl("/regUser.action?action=verify");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			// Content passed to getMsg is ignored.
			@Override
			public void getMsg(String content) {

			}

			// Copies the untrimmed field text into the view with setMobile and returns null.
			@Override
			public Map<String, String> clickSendButton() {
				String mobile = etPhoneNumber.getText().toString();
				smsCodeView.setMobile(mobile);
				return null;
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
		/** 页面统计分析 */
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 页面统计分析 */
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onDestroy() {
		// Closes any loading dialog, then unregisters the view's receiver, which has to happen
		// before smsCodeView is nulled below.
		xUtil.dimissLoadingDialog();
		smsCodeView.unregisterReceiver();
		header = null;
		etPhoneNumber = null;
		smsCodeView = null;
		switchLoginWay = null;
		btnLogin = null;
		button = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.switchLoginWay, R.id.btnLogin })
	public void click(View v) {
		switch (v.getId()) {

		// 切换登陆方式
		case R.id.switchLoginWay:
			// Hands the trimmed number to the password screen and finishes so only one login
			// screen stays.
			Intent switchIntent = new Intent(LoginBySmsCodeActivity.this, LoginByPasswordActivity.class);
			switchIntent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
			startActivity(switchIntent);
			finish();
			break;

		// 登陆
		case R.id.btnLogin:
			final String mobile = etPhoneNumber.getText().toString().trim();
			// The code is read from the etSmsCode field inside SmsCodeView and trimmed.
			final String mSmsCode = ((EditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			// 验证输入格式
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mSmsCode)) {
				if (StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(LoginBySmsCodeActivity.this, Constant.PLEASE_INPUT_MOBILE);
				} else if (StringUtils.isEmpty(mSmsCode)) {
					baseUtil.makeText(LoginBySmsCodeActivity.this, Constant.PLEASE_INPUT_SMSCODE);
				}
			} else {
				// 提交服务器验证
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("verify", mSmsCode);
				// Posts the number as "mobile" and the code as "verify"; the reply is a JSON
				// string parsed into ResultModel.
				xUtil.sendRequestByPost(LoginBySmsCodeActivity.this, XUtil.setMethod("/regUser.action?action=loginVerify"), paramsMap, new XUtil.PostCallbackIA() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							baseUtil.makeText(LoginBySmsCodeActivity.this, Constant.LOGIN_SUCCESS);
							// datas must be a Gson StringMap whose uid, tid, name and pic are
							// strings, or the casts throw.
							StringMap datas = (StringMap) resultModel.getDatas();
							String uid = (String) datas.get("uid");
							String tid = (String) datas.get("tid");
							String nickname = (String) datas.get("name");
							String headerPic = (String) datas.get("pic");
							// Saved into "SYSTEM_INFORMATION_TEACHER" under the same keys the
							// password login uses.
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "mobile", mobile);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "userid", uid);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "tid", tid);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "nickname", nickname);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "headerPic", headerPic);
							// uid becomes the push alias and, together with "teacher", a tag; push
							// is resumed first if it was stopped.
							String jpushId = (String) datas.get("uid");
							Set<String> tags = new HashSet<String>();
							tags.add("teacher");
							tags.add(jpushId);
							//如果极光推送已停止，手动开启推送
							if (JPushInterface.isPushStopped(getApplicationContext())) {
								JPushInterface.resumePush(getApplicationContext());
							}
							JPushInterface.setAliasAndTags(getApplicationContext(), jpushId, tags);
							Intent intent = new Intent(LoginBySmsCodeActivity.this, MainActivity.class);
							// Finishing removes the login screen from the back stack.
							startActivity(intent);
							finish();
						} else if (resultModel.getCode().equals("102")) {
							// Code 102 carries both the number and the code already entered to
							// registration and, unlike the password screen, closes this one.
							Intent registerIntent = new Intent(LoginBySmsCodeActivity.this, LoginRegisterActivity.class);
							registerIntent.putExtra("mobile", mobile);
							registerIntent.putExtra("smsCode", mSmsCode);
							startActivity(registerIntent);
							finish();
						} else {
							// Any other code shows the server's content text.
							baseUtil.makeText(LoginBySmsCodeActivity.this, resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request shows the network error toast through the application
						// context.
						baseUtil.makeText(LoginBySmsCodeActivity.this.getApplication(), Constant.NETWORK_ERROR);
					}
				});
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back twice within 2000 ms exits. Presses 1000 ms apart end the process after the
			// analytics kill call, while presses 3000 ms apart just show the toast again and reset
			// the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(LoginBySmsCodeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu presses are consumed.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
