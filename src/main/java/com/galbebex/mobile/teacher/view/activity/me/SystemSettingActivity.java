/*
 * Shows the teacher's system settings screen: the bound phone number, the app version state, and
 * entries to rebind the phone, change the password, log out, check for an update and contact
 * customer service. init sets up the back navigation to MeActivity and fills the phone text from
 * the "account" value in the "SYSTEM_INFORMATION_TEACHER" preferences. It also installs the
 * VersionUtil callback and shows the cached version state. The click handler starts sub-screens
 * with request codes taken from the enum ordinals, and onActivityResult refreshes the phone after
 * a rebind. appUpdate posts to "/version.action", parses the reply, compares version codes and
 * sends the result code to versionUtil.appUpdHandler.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.update.UpdateInfoParser;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.JpushUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ActionSheet;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统设置 - 首页
 */
public class SystemSettingActivity extends BaseActivity {

	/**
	 * Each injected view stays null until ViewUtils.inject runs in onCreateImpl, and onDestroy
	 * sets it back to null.
	 */
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.btnLogout)
	private Button btnLogout;

	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;

	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;

	@ViewInject(R.id.rlContactCustomService)
	private RelativeLayout rlContactCustomService;

	@ViewInject(R.id.rlVersionUpdate)
	private RelativeLayout rlVersionUpdate;
	@ViewInject(R.id.tvVersionInfo)
	private TextView tvVersionInfo;

	/**
	 * The ordinals serve as request codes: PHONE_NUMBER is 0 and PASSWORD is 1, so reordering the
	 * constants changes the codes that onActivityResult compares against.
	 */
	private enum SETTING_REQUEST_CODE {
		PHONE_NUMBER, PASSWORD
	}

	/**
	 * These are the message codes appUpdate sends to versionUtil.appUpdHandler: 0 means no update,
	 * 1 means a newer version exists, and 2 means the version info could not be fetched or parsed.
	 */
	private int UPDATA_NONEED = 0;
	private int UPDATA_CLIENT = 1;
	private int GET_UNDATAINFO_ERROR = 2;

	private String UPD_TAG = "AppUpd";

	/**
	 * The field is created in init and cleared in onDestroy. appUpdate and its response callbacks
	 * use it both to store the parsed info and to send messages, so they need it to be set.
	 */
	private VersionUtil versionUtil = null;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, or the @ViewInject ids have nothing to
		// resolve against.
		setContentView(R.layout.activity_system_setting);
		ViewUtils.inject(this);
		operation();
	}

	@Override
	public void init() {

		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						SystemSettingActivity.this, R.string.system_setting));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back opens MeActivity and then finishes this screen; the key-down
						// listener below does the same.
						Intent intent = new Intent(SystemSettingActivity.this,
								MeActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		});

		// keydown
		this.setKeyDownListener(new BaseActivity.OnKeyListener() {
			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				Intent intent = new Intent(SystemSettingActivity.this,
						MeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// A null or empty stored account counts as logged out: the phone row shows the login label
		// and the logout button is hidden.
		String mobile = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "account", null);

		if (!StringUtils.isEmpty(mobile)) {
			tvPhoneNumber.setText(mobile);
		} else {
			tvPhoneNumber.setText(ResourceUtil.getStringByID(this,
					R.string.login));
			btnLogout.setVisibility(View.GONE);
		}

		// Of the callbacks, dialogOk starts the APK download and noNeedUpdate writes the "latest
		// version" text with the installed version name; the other four do nothing.
		versionUtil = new VersionUtil(SystemSettingActivity.this);
		// 版本升级回调
		versionUtil.setCallback(new VersionUtil.AppUpdCallback() {
			@Override
			public void dialogOk() {
				versionUtil.downLoadApk();
			}

			@Override
			public void dialogCancel() {
			}

			@Override
			public void noNeedUpdate() {
				tvVersionInfo.setText("当前已是最新版本 v"
						+ VersionUtil.getAppVersionName(SystemSettingActivity.this));
			}

			@Override
			public void canNotGetAppInfo() {
			}

			@Override
			public void noMountedSdcard() {
			}

			@Override
			public void downLoadError() {
			}
		});

		// The cached version state is shown only when JpushUtil reports a connection; otherwise
		// tvVersionInfo keeps the text from the layout.
		if (JpushUtil.isConnected(this)) {
			showAppVersion();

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
		// Any xUtil loading dialog is dismissed before the view fields are released.
		xUtil.dimissLoadingDialog();
		header = null;
		rlPhoneNumber = null;
		versionUtil = null;
		tvPhoneNumber = null;
		rlModifyPassword = null;
		btnLogout = null;
		rlContactCustomService = null;
		rlVersionUpdate = null;
		tvVersionInfo = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ 2131493241, 2131493246, 2131493247, 2131493299, 2131493302,
			2131493304 })
	public void onclick(View v) {
		// Each case matches one clickable view; an id with no case does nothing.
		switch (v.getId()) {
		// 修改绑定手机号
		case R.id.rlPhoneNumber:
			// The current account is passed as "mobile" so the bind screen receives the existing
			// number, which may be null.
			String phoneNumber = baseUtil.getStringSharedPreferences(this,
					"SYSTEM_INFORMATION_TEACHER", "account", null);
			Intent intent = new Intent(this, BindPhoneNumberActivity.class);
			intent.putExtra("mobile", phoneNumber);
			// A result with request code 0 makes onActivityResult reload the phone number.
			startActivityForResult(intent,
					SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
			break;
		// 修改密码
		case R.id.rlModifyPassword:
			intent = new Intent(this, ModifyPasswordActivity.class);

			// onActivityResult takes no action for this request code.
			startActivityForResult(intent,
					SETTING_REQUEST_CODE.PASSWORD.ordinal());
			break;
		// 退出登录
		case R.id.btnLogout:
			// 手动登出
			Intent broadcastIntent = new Intent(
					"com.galbebex.mobile.teacher.LOGOUT_RECEIVER");
			// Logout is announced only through this broadcast action; this screen itself just
			// finishes.
			sendBroadcast(broadcastIntent);
			finish();
			break;
		// 版本升级
		case R.id.rlVersionUpdate:
			// The update check runs only when connected, so a tap while offline does nothing.
			if (JpushUtil.isConnected(this)) {
				appUpdate();
			}
			break;
		// 联系客服
		case R.id.rlContactCustomService:
			// The theme is set before the ActionSheet is built so the sheet uses
			// ActionSheetStyleIOS7.
			setTheme(R.style.ActionSheetStyleIOS7);
			com.galbebex.mobile.teacher.widget.ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setTitle("选择客服")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拨打客服电话", "小咖线上咨询")
					.setOtherButtonIcons(R.drawable.actionsheet_call,
							R.drawable.actionsheet_im)
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// The index follows the order given to setOtherButtonTitles: 0 is the
							// phone call and 1 is the online chat.
							if (index == 0) {
								final String title = ResourceUtil
										.getStringByID(
												SystemSettingActivity.this,
												R.string.contact_custom_service);
								String content = ResourceUtil.getStringByID(
										SystemSettingActivity.this,
										R.string.call_alert_msg);
								final com.galbebex.mobile.teacher.widget.ConfirmDialog confirmDialog = new com.galbebex.mobile.teacher.widget.ConfirmDialog(
										SystemSettingActivity.this, title,
										content, "拨打", "返回");
								// Because the dialog is not cancelable, only the two buttons can
								// close it.
								confirmDialog.setCancelable(false);
								confirmDialog
										.setCallback(new com.galbebex.mobile.teacher.widget.ConfirmDialog.DialogCallback() {
											@Override
											public void doConfirm() {
												confirmDialog.dismiss();
												// ACTION_DIAL opens the dialer with the number
												// filled in but does not place the call.
												Intent intent = new Intent(
														Intent.ACTION_DIAL,
														Uri.parse("tel:"
																+ ResourceUtil
																		.getStringByID(
																				SystemSettingActivity.this,
																				R.string.custom_service_phone)));
												startActivity(intent);
											}

											@Override
											public void doCancel() {
												confirmDialog.dismiss();
											}
										});
								confirmDialog.show();
							} else if (index == 1) {
								// The chat opens only when the EMChat session is logged in;
								// otherwise a hint toast is shown.
								if (EMChat.getInstance().isLoggedIn()) {
									Intent intent = new Intent(
											SystemSettingActivity.this,
											com.easemob.chatuidemo.activity.ChatActivity.class);
									// The chat target is the fixed "galbebex_service" user, and
									// "fromPage" records this class name.
									intent.putExtra("userId",
											"galbebex_service");
									intent.putExtra("fromPage",
											SystemSettingActivity.class
													.getName());
									startActivity(intent);
								} else {
									baseUtil.makeText(
											SystemSettingActivity.this,
											"如果登录后仍无法使用此功能，请联系客服为您解决");
								}
							}
						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}
					}).show();

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled. The phone text is reloaded from preferences rather than from
		// data, so the bind screen must already have stored the new account.
		if (resultCode == RESULT_OK) {
			if (requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {
				String mobile = baseUtil.getStringSharedPreferences(this,
						"SYSTEM_INFORMATION_TEACHER", "account",
						null);

				tvPhoneNumber.setText(mobile);
			}

		}

	}

	/**
	 * 版本升级
	 */
	private void appUpdate() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The request is tagged with this activity's class name as "viewName".
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(SystemSettingActivity.this,
				XUtil.setMethod("/version.action"), paramsMap,
				new XUtil.PostCallbackIA() {
					@SuppressWarnings("unused")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The result is cast to String; any exception in the cast, the parsing or
						// the comparison is caught below and handled as error code 2.
						String jsonData = (String) responseInfo.result;
						try {
							versionUtil.info = UpdateInfoParser
									.getUpdateInfo(jsonData);

							if (versionUtil.info == null) {
								Message message = new Message();
								message.what = GET_UNDATAINFO_ERROR;
								versionUtil.appUpdHandler
										.sendMessage(message);
							} else {
								// 保存版本信息
								baseUtil.setStringSharedPreferences(SystemSettingActivity.this, "SYSTEM_INFORMATION_TEACHER",
										"versionName", versionUtil.info.getVersionName());

								// For example, a server code of 12 against an installed code of 11
								// sends UPDATA_CLIENT (1), while 11 against 11 sends UPDATA_NONEED
								// (0).
								if (versionUtil.info.getVersionCode() > versionUtil
										.getVersionCode(SystemSettingActivity.this)) {
									Message msg = new Message();
									msg.what = UPDATA_CLIENT;
									versionUtil.appUpdHandler
											.sendMessage(msg);
								} else {
									Log.i(UPD_TAG, "无新版本无需升级");
									Message msg = new Message();
									msg.what = UPDATA_NONEED;
									versionUtil.appUpdHandler
											.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							Message message = new Message();
							message.what = GET_UNDATAINFO_ERROR;
							versionUtil.appUpdHandler.sendMessage(message);
							BaseUtil.reportError(SystemSettingActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure sends the same code 2 as a parse failure but does not
						// call reportError.
						Message message = new Message();
						message.what = GET_UNDATAINFO_ERROR;
						versionUtil.appUpdHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 显示当前APP版本
	 */
	private void showAppVersion() {
		// If the cached "hasNewVersion" flag is absent it reads as false, which shows the "latest
		// version" text.
		boolean hasNewVersion = baseUtil.getBooleanSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "hasNewVersion", false);
		if(hasNewVersion) {
			// The red color is looked up by its resource name "red", not by its id.
			tvVersionInfo.setTextColor(ResourceUtil.getColorByColorId(this, "red"));
			tvVersionInfo.setText("发现新版本");
		} else {
			tvVersionInfo.setText("当前已是最新版本 v"
					+ VersionUtil.getAppVersionName(SystemSettingActivity.this));
		}
	}

}
