/*
 * Registers a new teacher account from a mobile number, an SMS code, a password typed twice and an
 * optional recommend code. init wires the header, the SMS code widget and a watcher that enables
 * the send-code button only at 11 digits, and pre-fills number and code from Intent extras.
 * Tapping complete runs regist, which checks the fields locally and then posts them. On a "200"
 * reply it saves the account data to shared preferences, binds push alias and tags, and opens
 * MainActivity. A wrong recommend code instead offers to register again without it.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.SmsCodeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 注册界面
 * 
 */
public class LoginRegisterActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 标题
	@ViewInject(R.id.etPhoneNumber)
	private EmojiEditText etPhoneNumber; // 电话号码
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView; // 手机验证码
	@ViewInject(R.id.smsCodeMessage)
	private TextView smsCodeMessage;
	@ViewInject(R.id.etPassword)
	private EmojiEditText etPassword; // 密码
	@ViewInject(R.id.etRepeatPassword)
	private EmojiEditText etRepeatPassword; //重复密码
	@ViewInject(R.id.etRecommendCode)
	private EmojiEditText etRecommendCode; // 推荐码
	@ViewInject(R.id.btnComplete)
	private Button btnComplete; // 完成注册
	@ViewInject(R.id.tvServiceTerms)
	private TextView tvServiceTerms; // 服务条款

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime; // 按back键两次 退出时 计时
	/**
	 * The send-code button inside smsCodeView, looked up in init so the phone watcher can enable
	 * or grey it.
	 */
	private Button button;
	/**
	 * Page name passed to MobclickAgent page start and end in onResume and onPause; the two calls
	 * must use the same value.
	 */
	private final String pageName = "LoginRegisterActivity";

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		MobclickAgent.onEvent(this, "register");
		setContentView(R.layout.activity_login_register);
		ViewUtils.inject(this);
	}

	/**
	 * Runs after the views are injected, since every widget used here comes from injection.
	 */
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

					@Override
					public void setTitle(TextView tvTitle) {
						tvTitle.setText(ResourceUtil.getStringByID(
								LoginRegisterActivity.this, R.string.new_user_register));
					}

					@Override
					public void goBack(LinearLayout btnBack) {
						btnBack.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				});
		// 手机号未输入完整前禁用发送验证码按钮
		button = (Button) smsCodeView.findViewById(R.id.button);
		// The button starts disabled because the phone field may start empty; the watcher below
		// updates it as text changes.
		button.setBackgroundResource(R.color.lightgray);
		button.setEnabled(false);
		etPhoneNumber.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			    int count) {
				// Only the length is checked, not the characters. Eleven characters enable
				// sending; 10 or 12 grey the button again.
				if (s.length() == 11) { // 手机号输入合法, 验证码按钮颜色变亮
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
			    int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		EmojiEditText etSmsCode = (EmojiEditText) smsCodeView
		    .findViewById(R.id.etSmsCode);
		// Extras from the launching Intent pre-fill the number and the code. An empty or missing
		// value leaves its field as it is.
		String mobile = getIntent().getStringExtra("mobile");
		String smsCode = getIntent().getStringExtra("smsCode");
		if (!StringUtils.isEmpty(mobile)) {
			etPhoneNumber.setText(mobile);
		}
		if (!StringUtils.isEmpty(smsCode)) {
			etSmsCode.setText(smsCode);
		}
		smsCodeView.setHint("请输入手机收到的验证码");
		// Relative action path the SMS widget uses to request a code.
		smsCodeView.setUrl("/regUser.action?action=verify");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {

			@Override
			public void getMsg(String content) {
			}

			// Passes the trimmed current number to the widget before it sends. The returned map is
			// null.
			@Override
			public Map<String, String> clickSendButton() {
				String mobile = etPhoneNumber.getText().toString().trim();
				smsCodeView.setMobile(mobile);
				return null;
			}

			// flag picks the template. Success formats the number alone; failure formats the
			// number and the server message, then shows the text.
			@Override
			public void isSended(boolean flag, String msg) {
				String mobile = etPhoneNumber.getText().toString().trim();
				String str;
				if (flag) {
					String template = getResources().getString(
							R.string.sms_code_message);
					str = String.format(template, mobile);
				} else {
					String template = getResources().getString(
							R.string.sms_code_fail_message);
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

	/**
	 * The SMS widget's receiver is unregistered before smsCodeView is set to null, because the
	 * call needs the widget; reversing the order would throw.
	 */
	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		smsCodeView.unregisterReceiver();
		header = null;
		etPhoneNumber = null;
		smsCodeView = null;
		etPassword = null;
		etRepeatPassword = null;
		etRecommendCode = null;
		btnComplete = null;
		tvServiceTerms = null;
		button = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * One handler for three views: service terms, complete registration and the customer-service
	 * call.
	 */
	@OnClick({ R.id.btnComplete, R.id.tvCallCustomService, R.id.tvServiceTerms })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tvServiceTerms: // 服务条款
			Intent htmlIntent = new Intent(this, WebActivity.class);
			htmlIntent.putExtra("title", "用户注册协议");
			// Terms load from a page bundled in the app's assets, not over the network.
			htmlIntent.putExtra("url", "file:///android_asset/service_term.html");
			startActivity(htmlIntent);
			break;
		case R.id.btnComplete: // 完成注册
			String recommendCode = etRecommendCode.getText()
			    .toString().trim();
			regist(recommendCode);
			break;
		case R.id.tvCallCustomService: // 呼叫客服电话
			String title = ResourceUtil.getStringByID(this,
			    R.string.contact_custom_service);
			String content = ResourceUtil.getStringByID(this,
			    R.string.call_alert_msg);
			// The dialog cannot be dismissed from outside. Confirm opens the dialer with the
			// number pre-filled and does not place the call.
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, title,
			    content, "拨打", "返回");
			confirmDialog.setCancelable(false);
			confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

				@Override
				public void doConfirm() {
					confirmDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_DIAL,
					    Uri.parse("tel:" +
					        ResourceUtil.getStringByID(LoginRegisterActivity.this,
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

	/**
	 * 发送注册
	 */
	private void regist(String recommendCode) {
		// Every field is re-read here, so a retry from recommendWarn sends whatever the fields
		// hold at that moment.
		String password = etPassword.getText().toString().trim();
		String repeatPassword = etRepeatPassword.getText().toString().trim();
		String mSmsCode = ((EmojiEditText) smsCodeView
		    .findViewById(R.id.etSmsCode)).getText().toString().trim();
		final String mobile = etPhoneNumber.getText().toString().trim();
		// Checks run in order: blank fields, then password mismatch, then length. Only the first
		// failure is shown.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mSmsCode)
		    || StringUtils.isEmpty(password)
		    || StringUtils.isEmpty(repeatPassword)) {
			baseUtil.makeText(getApplication(), Constant.FIELD_BLANK);
			return;
		}
		if (!password.equals(repeatPassword)) {
			baseUtil.makeText(getApplication(), Constant.PASSWORD_DIFFERENT);
			return;
		}
		// Length is measured after trimming and both bounds are inclusive: 6 to 20 characters
		// pass, so "abc12" (5) is rejected.
		if (password.length() < 6 || password.length() > 20) {
			baseUtil.makeText(getApplication(), Constant.PASSWORD_RULE);
			return;
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", mobile);
		paramsMap.put("verify", mSmsCode);
		paramsMap.put("password", password);
		// recommendWarn passes null here, so the recommend key is left out of the request
		// entirely, and so is an empty code.
		if (recommendCode != null && !recommendCode.equals("")) {
			paramsMap.put("recommend", recommendCode);
		}
		// The activity's class name goes along with the request as viewName.
		paramsMap.put("viewName", getClass().getName());
		xUtil.sendRequestByPost(LoginRegisterActivity.this,
		    XUtil.setMethod("/regUser.action"), paramsMap,
		    new XUtil.PostCallbackIA() {
			    @Override
			    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				    String jsonData = (String) responseInfo.result;
				    Gson gson = new Gson();
				    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				    // The code is compared as the string "200". Other codes either trigger the
				    // recommend dialog or show the server's content text.
				    if (resultModel.getCode().equals("200")) {
					    MobclickAgent.onEvent(LoginRegisterActivity.this,
					        "register_success");
					    baseUtil.makeText(LoginRegisterActivity.this,
					        Constant.REGISTER_SUCCESS);
					    @SuppressWarnings("unchecked")
							StringMap datas = (StringMap) resultModel.getDatas();
							String uid = (String) datas.get("uid");
							String tid = (String) datas.get("tid");
							String nickname = (String) datas.get("name");
							String headerPic = (String) datas.get("pic");
							// courseMax may arrive as a number or as a string in the JSON.
							// Prefixing "" turns either into text, which is parsed as a double so
							// that a Gson double such as 5.0 is read as 5. A missing key
							// becomes "null" and throws.
							int courseMax = (int) Double.parseDouble("" + datas.get("courseMax"));
					    // All values go into the "SYSTEM_INFORMATION_TEACHER" preferences file
					    // under fixed keys, so the user is stored as logged in with the new
					    // account.
					    baseUtil.setStringSharedPreferences(LoginRegisterActivity.this,
					        "SYSTEM_INFORMATION_TEACHER", "account", mobile);
					    baseUtil.setStringSharedPreferences(LoginRegisterActivity.this,
					        "SYSTEM_INFORMATION_TEACHER", "userid", uid);
					    baseUtil.setStringSharedPreferences(LoginRegisterActivity.this,
					        "SYSTEM_INFORMATION_TEACHER", "tid", tid);
					    baseUtil.setStringSharedPreferences(LoginRegisterActivity.this,
					        "SYSTEM_INFORMATION_TEACHER", "nickname", nickname);
					    baseUtil.setStringSharedPreferences(LoginRegisterActivity.this,
					        "SYSTEM_INFORMATION_TEACHER", "headerPic", headerPic);
					    baseUtil.setIntegerSharedPreferences(LoginRegisterActivity.this,
					    	"SYSTEM_INFORMATION_TEACHER", "courseMax", courseMax);
					    
					    /* 注册JPush别名和标签 */
					    String jpushId = (String) datas.get("uid");
					    // The tags are "teacher" plus the user id, and the alias is also the user
					    // id, so one user can be reached by either.
					    Set<String> tags = new HashSet<String>();
					    tags.add("teacher");
					    tags.add((String) datas.get("uid"));
					    if (JPushInterface.isPushStopped(LoginRegisterActivity.this
					    		.getApplicationContext())) {
					    	JPushInterface.resumePush(LoginRegisterActivity.this
					    			.getApplicationContext());
							}
					    // Push is resumed if stopped, the alias and tags are cleared with an empty
					    // alias and empty set, and then the new ones are set.
					    JPushInterface.setAliasAndTags(LoginRegisterActivity.this
					    		.getApplicationContext(), "", new HashSet<String>());
							JPushInterface.setAliasAndTags(LoginRegisterActivity.this
									.getApplicationContext(), jpushId, tags);
					    
					    Intent intent = new Intent(LoginRegisterActivity.this,
							    MainActivity.class);
					    startActivity(intent);
							finish();
				    } else if (resultModel.getCode()
				        .equals(Constant.RECOMMEND_CODE_WRONG)) {
							// Opens the dialog that asks whether to register again without the
							// recommend code.
							recommendWarn();
				    } else {
					    // Any other code shows the server's content text as the message.
					    baseUtil.makeText(LoginRegisterActivity.this, resultModel.getContent());
				    }
			    }

			    @Override
			    public void onFailure(HttpException error, String msg) {
				    // Any transport failure shows the same fixed network-error text; the msg
				    // argument is not shown.
				    baseUtil.makeText(LoginRegisterActivity.this.getApplication(),
				        Constant.NETWORK_ERROR);
			    }
		    });
	}
	
	/**
	 * 推荐码错误时询问是否不使用推荐码继续注册
	 */
	private void recommendWarn() {
		// Confirm calls regist(null), which sends the request again without a recommend code.
		// Cancel only closes the dialog.
		String title = ResourceUtil.getStringByID(this, R.string.recommend_wrong);
		String content = ResourceUtil.getStringByID(this, R.string.recommend_warn);
		final ConfirmDialog confirmDialog = new ConfirmDialog(this,
				title, content, "是", "否");
		confirmDialog.setCancelable(false);
		confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
				regist(null);
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * 对back监听，也可以点击物理按键 退出程序 再按一次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed here; only other keys reach the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back键
			// A second back press within 2000 ms of the toast ends the process. Example: presses
			// at 10000 and 11500 exit, while presses at 10000 and 12500 only show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键被吞掉，不做处理
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
