/*
 * Teacher-side settings screen that shows the stored phone number and app version state and acts
 * on taps: binding a phone number, changing the password, logging out, checking for updates and
 * dialing customer service. Login state lives in the "SYSTEM_INFORMATION_TEACHER" shared
 * preferences, which init reads, logout clears and the phone-number result re-reads. A manual
 * update check posts to the server, compares version codes and hands the outcome to VersionUtil's
 * handler as a Message code, while VersionUtil reports back through the callbacks registered in
 * init.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.UpdateInfoParser;
import com.galbebex.mobile.teacher.tools.JpushUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class SystemSettingActivity extends BaseActivity{

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	
	//重发更新的版本信息异常量
	private int UPDATA_NONEED = 0;
	/**
	 * These three codes are sent as Message.what in appUpdate, one per outcome: 0 means no newer
	 * version, 1 means a newer version exists, and 2 means the version info could not be fetched
	 * or parsed.
	 */
	private int UPDATA_CLIENT = 1;
	private int GET_UNDATAINFO_ERROR = 2;
	private String UPD_TAG = "AppUpd";
	
	//更新应用程序
	private VersionUtil versionUtil = null;
	
	@ViewInject(R.id.rlVersionUpdate)
	private RelativeLayout rlVersionUpdate;
	
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	
	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;
	
	@ViewInject(R.id.btnLogout)
	private Button btnLogout;
	
	@ViewInject(R.id.rlContactCustomService)
	private RelativeLayout rlContactCustomService;
	
	@ViewInject(R.id.tvVersionInfo)
	private TextView tvVersionInfo;
	
	/**
	 * The ordinals serve as request codes: PHONE_NUMBER is 0 and PASSWORD is 1, so reordering the
	 * constants changes the codes that onActivityResult matches.
	 */
	private enum SETTING_REQUEST_CODE {
		PHONE_NUMBER,
		PASSWORD
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection finds each @ViewInject
		// field in that content view; otherwise the fields would stay null.
		super.setContentView(R.layout.activity_system_setting);
		ViewUtils.inject(this);
		operation();
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(SystemSettingActivity.this, R.string.system_setting));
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
		
		// A null or empty mobile means nobody is logged in, so the row shows the login prompt and
		// the logout button is hidden.
		String mobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "mobile", null);
		if (!StringUtils.isEmpty(mobile)) {
			tvPhoneNumber.setText(mobile);
		} else {
			tvPhoneNumber.setText(ResourceUtil.getStringByID(this, R.string.login));
			btnLogout.setVisibility(View.GONE);
		}
		
		versionUtil = new VersionUtil(this);
		
		// dialogOk is the only callback that acts here and starts the APK download; noNeedUpdate
		// replaces the version label with the installed version name.
		versionUtil.setCallback(new VersionUtil.AppUpdCallback() {
			
			@Override
			public void noNeedUpdate() {
				tvVersionInfo.setText("当前已是最新版本 v" + VersionUtil.getAppVersionName(SystemSettingActivity.this));
			}
			
			@Override
			public void noMountedSdcard() {
				
			}
			
			@Override
			public void dialogOk() {
				versionUtil.downLoadApk();
			}
			
			@Override
			public void dialogCancel() {
				
			}
			
			@Override
			public void downLoadError() {
				
			}
			
			@Override
			public void canNotGetAppInfo() {
				
			}
		});
		
		// Without a connection, tvVersionInfo keeps whatever text the layout gives it.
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
	
	@OnClick({2131165459, 2131165464, 2131165465, 2131165499, 2131165503, 2131165506})
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.rlPhoneNumber:
			// The stored number may be null when logged out; the bind screen's result comes back
			// with request code 0.
			String phoneNumber = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "mobile", null);
			Intent intent = new Intent(this, BindPhoneNumberActivity.class);
			intent.putExtra("mobile", phoneNumber);
			startActivityForResult(intent, SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
			break;

		case R.id.rlModifyPassword:
			intent = new Intent(this, ModifyPasswordActivity.class);
			startActivityForResult(intent, SETTING_REQUEST_CODE.PASSWORD.ordinal());
			break;
			
		case R.id.btnLogout:
			// Logout writes null to all four login keys, so init and onActivityResult later treat
			// the user as logged out.
			baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "mobile", null);
			baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", null);
			baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "tid", null);
			baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
			tvPhoneNumber.setText(ResourceUtil.getStringByID(this, R.string.login));
			
			//注消Jpush
			JPushInterface.stopPush(getApplicationContext());
			
			//退出登录
			EMChatManager.getInstance().logout();
			
			// loginIntent is not started here; it goes back with RESULT_OK as result data to the
			// activity that opened this screen, and finish then closes this one.
			Intent loginIntent = new Intent(this, LoginBySmsCodeActivity.class);
			setResult(Activity.RESULT_OK, loginIntent);
			btnLogout.setVisibility(View.GONE);
			finish();
			break;
			
		case R.id.rlVersionUpdate:
			// A manual update check only runs when JpushUtil reports a connection; otherwise the
			// tap does nothing.
			if (JpushUtil.isConnected(this)) {
				appUpdate();
			}
			break;
			
		case R.id.rlContactCustomService:
			AlertDialog alertDialog = AlertDialog.createBuilder(this, getSupportFragmentManager())
			.setDialogTitle(ResourceUtil.getStringByID(this, R.string.contact_custom_service))
			.setDialogContent(ResourceUtil.getStringByID(this, R.string.call_alert_msg))
			.setCancelButtonTitle("返回")
			.setOtherButtonTitles("拨打")
			.setCancelableOnTouchOutside(false)
			.show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
				
				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int index) {
					// ACTION_DIAL opens the dialer with the service number filled in but does not
					// place the call; the button index is not checked.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ResourceUtil.getStringByID(SystemSettingActivity.this, R.string.custom_service_phone)));
					startActivity(intent);
				}
				
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
					
				}
			});
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful phone-number result refreshes the label, and the number is re-read
		// from preferences rather than taken from data; a password result changes nothing here.
		if (resultCode == Activity.RESULT_OK && requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {
			String mobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "mobile", null);
			tvPhoneNumber.setText(mobile);
		}
	}
	
	private void appUpdate() {
		
		xUtil.sendRequestByPost(SystemSettingActivity.this, XUtil.setMethod("teacher/version.action"), null, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The cast assumes the response body is a String; a parse failure or a failed cast
				// ends in the catch below, which reports code 2.
				String jsonData = (String) responseInfo.result;
				
				try {
					versionUtil.info = UpdateInfoParser.getUpdateInfo(jsonData);
					if(versionUtil.info == null) {
						Message message = new Message();
						message.what = GET_UNDATAINFO_ERROR;
						versionUtil.appUpdHandler.sendMessage(message);
					}else{
						// The server's version name is stored whenever info parses, whether or not
						// an update follows.
						baseUtil.setStringSharedPreferences(SystemSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "versionName", versionUtil.info.getVersionName());
						//判断是否有新版本可以升级
						if(versionUtil.info.getVersionCode() > versionUtil.getVersionCode(SystemSettingActivity.this)){
							Message msg = new Message();
							msg.what = UPDATA_CLIENT;
							versionUtil.appUpdHandler.sendMessage(msg);
						} else {
							Log.i(UPD_TAG, "无新版本无需升级");
							Message msg = new Message();
							msg.what = UPDATA_NONEED;
							versionUtil.appUpdHandler.sendMessage(msg);
						}
					}
				} catch (Exception  e) {
					Message message = new Message();
					message.what = GET_UNDATAINFO_ERROR;
					versionUtil.appUpdHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure reports the same code 2 as unparseable data, so the handler
				// cannot tell the two apart.
				Message message = new Message();
				message.what = GET_UNDATAINFO_ERROR;
				versionUtil.appUpdHandler.sendMessage(message);
			}
		});
	}
	
	private void showAppVersion() {
		// The hasNewVersion flag defaults to false and is only read here. When true, the label
		// turns red and announces a new version; otherwise it shows the installed version name.
		boolean hasNewVersion = baseUtil.getBooleanSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "hasNewVersion", false);
		if (hasNewVersion) {
			tvVersionInfo.setTextColor(ResourceUtil.getColorByColorId(this, "red"));
			tvVersionInfo.setText("发现新版本");
		} else {
			tvVersionInfo.setText("当前已是最新版本 v" + VersionUtil.getAppVersionName(this));
		}
	}
	
}
