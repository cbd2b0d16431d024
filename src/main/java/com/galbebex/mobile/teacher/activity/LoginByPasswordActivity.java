/*
 * Signs a teacher in with a mobile number and password. The xUtils injection fills the annotated
 * view fields and binds click; init prefills the number from the "mobile" extra and sets up the
 * header with a register link. A login that passes the local checks is posted to the server. Code
 * 200 stores the returned profile in shared preferences, registers the push alias and tags and
 * opens MainActivity, while code 102 sends the number on to registration. Switching to SMS login
 * hands over the typed number and closes this screen.
 */
package com.galbebex.mobile.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.HeaderOnlyOtherButtonView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 登录界面
 * 
 */
public class LoginByPasswordActivity extends BaseActivity {

	// 标题布局
	@ViewInject(R.id.header)
	private HeaderOnlyOtherButtonView header;
	// 手机号码
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	// 密码
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	// 忘记密码
	@ViewInject(R.id.forgotPassword)
	private TextView forgotPassword;
	// 切换登陆方式
	@ViewInject(R.id.switchLoginWay)
	private TextView switchLoginWay;
	// 登录按钮
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press only shows the toast.
	 */
	private long mExitTime;
	/**
	 * The same name goes to onPageStart in onResume and onPageEnd in onPause so the analytics
	 * events pair up.
	 */
	private final String pageName = "LoginByPasswordActivity";

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_password);
		// Must run after setContentView so the @ViewInject fields find their views and the
		// @OnClick method is bound.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		// 接受上个页面传递过来的手机号码
		String mobile = getIntent().getStringExtra("mobile");
		etPhoneNumber.setText(mobile);

		// 初始化标题布局
		header.setCallback(new HeaderOnlyOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.login));
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens registration without the typed number, unlike the server's 102
						// reply below.
						Intent registerIntent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
						startActivity(registerIntent);
					}
				});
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
		// Closes any loading dialog the request helper still shows before the view references are
		// dropped.
		xUtil.dimissLoadingDialog();
		header = null;
		etPhoneNumber = null;
		etPassword = null;
		forgotPassword = null;
		switchLoginWay = null;
		btnLogin = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.forgotPassword, R.id.switchLoginWay, R.id.btnLogin })
	public void click(View v) {
		switch (v.getId()) {

		// 忘记密码
		case R.id.forgotPassword:
			// Only the "拨打" button acts: ACTION_DIAL opens the dialer with the service number
			// filled in and leaves placing the call to the user.
			final AlertDialog alertDialog = AlertDialog.createBuilder(this, getSupportFragmentManager()).setDialogTitle("找回密码").setDialogContent("拨打客服电话，帮您找回密码？").setCancelButtonTitle("返回")
					.setOtherButtonTitles("拨打").setCancelableOnTouchOutside(false).show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
				}

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int otherButtonIndex) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.custom_service_phone)));
					startActivity(intent);
				}
			});
			break;

		// 切换登陆方式
		case R.id.switchLoginWay:
			// Passes the trimmed number so the SMS screen can prefill it, then finishes so the two
			// login screens don't stack.
			Intent switchIntent = new Intent(LoginByPasswordActivity.this, LoginBySmsCodeActivity.class);
			switchIntent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
			startActivity(switchIntent);
			finish();
			break;

		// 登陆
		case R.id.btnLogin:
			final String mobile = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// 验证输入格式
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)) {
				// Reached only when a field is empty, and shows just the first message whose test
				// holds.
				if (StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
				} else if (mobile.length() != 11) {
					baseUtil.makeText(this, Constant.MOBILE_SIZE_ERROR);
				} else if (StringUtils.isEmpty(password)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_PASSWORD);
				}
			} else {
				// Trimmed passwords of 6 to 20 characters pass; 5 characters shows the rule and
				// returns before any request, as does 21.
				if (password.length() < 6 || password.length() > 20) {
					baseUtil.makeText(this, Constant.PASSWORD_RULE);
					return;
				}
				// 提交服务器验证
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("password", password);
				// The reply body is taken as a JSON string and parsed into ResultModel, and
				// getCode decides the branch.
				xUtil.sendRequestByPost(LoginByPasswordActivity.this, XUtil.setMethod("/regUser.action?action=login"), paramsMap, new XUtil.PostCallbackIA() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							baseUtil.makeText(LoginByPasswordActivity.this, Constant.LOGIN_SUCCESS);
							// datas is cast to Gson's StringMap and its uid, tid, name and pic
							// values to String, so the server must send them as a JSON object of
							// strings or the casts throw.
							StringMap datas = (StringMap) resultModel.getDatas();
							String uid = (String) datas.get("uid");
							String tid = (String) datas.get("tid");
							String nickname = (String) datas.get("name");
							String headerPic = (String) datas.get("pic");
							// All five values go into the "SYSTEM_INFORMATION_TEACHER"
							// preferences, with uid stored as "userid" and name as "nickname".
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "mobile", mobile);
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "userid", uid);
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "tid", tid);
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "nickname", nickname);
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "headerPic", headerPic);
							// The uid is both the push alias and a tag beside "teacher".
							String jpushId = (String) datas.get("uid");
							Set<String> tags = new HashSet<String>();
							tags.add("teacher");
							tags.add(jpushId);
							//如果极光推送已停止，手动开启推送
							if (JPushInterface.isPushStopped(getApplicationContext())) {
								JPushInterface.resumePush(getApplicationContext());
							}
							JPushInterface.setAliasAndTags(getApplicationContext(), jpushId, tags);
							// Finishing removes the login screen so back from MainActivity doesn't
							// return here.
							Intent intent = new Intent(LoginByPasswordActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else if (resultModel.getCode().equals("102")) {
							// Code 102 opens registration with the number; this screen stays open
							// beneath it.
							Intent registerIntent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
							registerIntent.putExtra("mobile", mobile);
							startActivity(registerIntent);
						} else {
							// Any other code shows the server's content text.
							baseUtil.makeText(LoginByPasswordActivity.this, resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Uses the application context, so the toast doesn't depend on this
						// activity still being alive.
						baseUtil.makeText(LoginByPasswordActivity.this.getApplication(), Constant.NETWORK_ERROR);
					}
				});
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Two back presses within 2000 ms exit. A press 1500 ms after the toast ends the process
		// after telling analytics, while one 2500 ms after shows the toast again and resets the
		// time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(LoginByPasswordActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
