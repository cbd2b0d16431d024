/*
 * Signs a user in with a mobile number and an SMS verification code. init sets the initial state
 * of the send-code button from the "mobile" extra and wires the header's register button. It
 * points smsCodeView at the verify endpoint and sets callbacks that pass the typed number in and
 * show whether the code was sent. The login click posts the number and code to loginVerify. A
 * "200" reply saves the returned profile to SYSTEM_INFORMATION_TEACHER preferences, rebinds the
 * JPush alias and tags and opens MainActivity, while a "102" reply forwards the number and code to
 * the registration screen.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyOtherButtonView;
import com.galbebex.mobile.teacher.widget.SmsCodeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class Name: LoginBySmsCodeActivity<br>
 * Function: 通过短信验证登录界面<br>
 */

public class LoginBySmsCodeActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyOtherButtonView header;

	/** 手机号码输入框 */
	@ViewInject(R.id.etPhoneNumber)
	private EmojiEditText etPhoneNumber;

	/** 验证码组 */
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;

	/**验证码发送情况提示框 */
	@ViewInject(R.id.smsCodeMessage)
	private TextView smsCodeMessage;

	/** 切换登录方式 */
	@ViewInject(R.id.switchLoginWay)
	private TextView switchLoginWay;

	/** 登录操作按钮 */
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;

	/**
	 * Send-code button inside smsCodeView, looked up in init; it is enabled only while the number
	 * field holds exactly 11 characters.
	 */
	private Button button;

	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
	 * press always shows the toast instead of exiting.
	 */
	private long mExitTime;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_smscode);
		// Fills every @ViewInject field; init and the @OnClick handler dereference them, so this
		// must run first.
		ViewUtils.inject(this);
	}

	/**
	 * Page name reported to Umeng in onResume and onPause, so each start is paired with an end.
	 */
	private final String pageName = "LoginBySmsCodeActivity";
	
	@Override
	public void init() {

		button = (Button) smsCodeView.findViewById(R.id.button);

		// The extra can be null, which the isEmpty check covers before length() is called. The
		// button state is set here because the prefill happens before the text watcher is
		// attached, so the watcher never sees it.
		String mobile = getIntent().getStringExtra("mobile");
		etPhoneNumber.setText(mobile);
		if (!StringUtils.isEmpty(mobile) && mobile.length() == 11) {
			button.setBackgroundResource(R.color.lightbluegreen);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.color.lightgray);
			button.setEnabled(false);
		}
		
		// 初始化Header栏
		header.setCallback(new HeaderOnlyOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginBySmsCodeActivity.this,
						R.string.login));
			}

			// 设置其他按钮响应事件
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(
						LoginBySmsCodeActivity.this, R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent registerIntent = new Intent(
								LoginBySmsCodeActivity.this,
								LoginRegisterActivity.class);
						LoginBySmsCodeActivity.this.startActivity(registerIntent);
					}
				});
			}
		});

		etPhoneNumber.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as in init: at 10 characters the button is grey and disabled, the 11th
				// enables it, and a 12th disables it again.
				if (s.length() == 11) {
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// 短信验证码
		smsCodeView.setHint("请输入手机收到的验证码");
		// Endpoint the SMS view uses to request a verification code.
		smsCodeView.setUrl("/regUser.action?action=verify");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {

			@Override
			public void getMsg(String content) {
			}

			@Override
			public Map<String, String> clickSendButton() {
				// No parameter map is returned; the raw, untrimmed number reaches the view through
				// setMobile instead.
				String mobile = etPhoneNumber.getText().toString();
				smsCodeView.setMobile(mobile);
				return null;
			}

			@Override
			public void isSended(boolean flag, String msg) {
				// The success template takes the number alone, while the failure template takes
				// the number and the server message, in that order.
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

	@Override
	protected void onDestroy() {
		//释放短信发送接口持有的对象，避免内存泄露
		xUtil.dimissLoadingDialog();
		// Releases the SMS view's receiver before the activity is torn down.
		smsCodeView.unregisterReceiver();
		super.onDestroy();
	}

	@OnClick({ R.id.btnLogin, R.id.switchLoginWay })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// On login only emptiness is checked here, so the 11-character rule applies only to
			// the send-code button.
			String mobile = etPhoneNumber.getText().toString().trim();
			EmojiEditText etSmsCode = (EmojiEditText) smsCodeView.findViewById(R.id.etSmsCode);
			final String mSmsCode = etSmsCode.getText().toString().trim();
			if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mSmsCode)) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("verify", mSmsCode);
				// The class name is sent along with the credentials as viewName.
				paramsMap.put("viewName", getClass().getName());
				xUtil.sendRequestByPost(this, XUtil
						.setMethod("/regUser.action?action=loginVerify"),
						paramsMap, new XUtil.PostCallbackIA() {
							@SuppressWarnings("unchecked")
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(LoginBySmsCodeActivity.this, Constant.LOGIN_SUCCESS);
									// datas is cast to Gson's StringMap because ResultModel's
									// untyped field is deserialized as a map keyed by JSON field
									// name.
									StringMap datas = (StringMap)resultModel.getDatas();
									String uid = (String)datas.get("uid");
									String tid = (String)datas.get("tid");
									String nickname = (String)datas.get("name");
									String headerPic = (String)datas.get("pic");
									// Gson turns untyped JSON numbers into Double, so the value is
									// stringified, parsed and truncated: 5 arrives as 5.0, becomes
									// "5.0", then 5.0, then the int 5. A string "5" parses the
									// same way.
									int courseMax = (int) Double.parseDouble("" + datas.get("courseMax"));
									String isOrgTeacher = (String)datas.get("residentStatus");
									baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this,"SYSTEM_INFORMATION_TEACHER", "account", mobile);
									baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this,"SYSTEM_INFORMATION_TEACHER", "userid", uid);
									baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "tid", tid);
									baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "nickname", nickname);
									baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "headerPic", headerPic);
									// Any residentStatus other than "0" is stored as true.
									baseUtil.setBooleanSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "isOrgTeacher", !isOrgTeacher.equals("0"));
									baseUtil.setIntegerSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION_TEACHER", "courseMax", courseMax);
									
									/**********注册极光推送*************/
									 String alias = (String)datas.get("uid");
								        // The alias is the uid, and the tags are "teacher" plus
								        // that same uid.
								        Set<String> tagSet = new HashSet<String>();
								        tagSet.add("teacher");
								        tagSet.add(alias);  //实际是id

								        // Push delivery is resumed first if it was stopped, so the
								        // binding below is set on an active service.
								        if (JPushInterface.isPushStopped(getApplicationContext())) {
								        	JPushInterface.resumePush(getApplicationContext()); 
								        }

										// The first call clears the alias and tags with an empty
										// alias and set, dropping any earlier binding before the
										// new user's is applied.
										JPushInterface.setAliasAndTags(getApplicationContext(), "", new HashSet<String>());
										JPushInterface.setAliasAndTags(getApplicationContext(), alias, tagSet);
								        
									 Intent intent = new Intent(LoginBySmsCodeActivity.this, MainActivity.class);
									 startActivity(intent);
									 // Finishing removes the login screen, so Back from
									 // MainActivity does not return here.
									 finish();
								} else if (resultModel.getCode().equals("102")) {
									// For "102", the number and the already-entered code are
									// passed to registration so the user does not have to retype
									// them.
									Intent registerIntent = new Intent(LoginBySmsCodeActivity.this,LoginRegisterActivity.class);
									registerIntent.putExtra("mobile", mobile);
									registerIntent.putExtra("smsCode", mSmsCode);
									startActivity(registerIntent);
									finish();
								} else {
									// Any other code shows the server's own message text.
									baseUtil.makeText(LoginBySmsCodeActivity.this, resultModel.getContent());
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
							}
						});
			} else {
				if (StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
				} else if (StringUtils.isEmpty(mSmsCode)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_SMSCODE);
				}
			}
			break;
		case R.id.switchLoginWay:
			Intent switchIntent = new Intent(this, LoginByPasswordActivity.class);
			// Carries the number across under the same "mobile" key that init reads.
			switchIntent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
			startActivity(switchIntent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 监听返回按钮
		case KeyEvent.KEYCODE_BACK:
			// The first press, or any press more than 2000 ms after the last one, only toasts and
			// records the time. For presses at t=10000 and t=11500, the gap is 1500, so the second
			// press ends the Umeng session and exits the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis(); // 更新mExitTime
			} else {
				// 退出友盟数据统计器
				MobclickAgent.onKillProcess(this);
				System.exit(0); // 否则退出程序
			}
			return true; // 消费掉事件
			// 拦截menu按钮
		case KeyEvent.KEYCODE_MENU:
			// The menu key is consumed so it has no effect on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
