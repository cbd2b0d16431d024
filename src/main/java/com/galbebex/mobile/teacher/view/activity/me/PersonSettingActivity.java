/*
 * Shows the logged-in teacher's account number from shared preferences and routes taps to the
 * phone binding, profile, course setting and password screens, or logs out. The phone and password
 * screens are started for a result with request codes taken from the enum's ordinals, and
 * onActivityResult shows the new number when the phone screen returns OK. Logout clears the stored
 * account keys, clears the JPush alias and tags and stops push, logs out of EMChatManager and
 * cancels all notifications. It then finishes with RESULT_OK and an intent for the SMS login
 * screen as result data, leaving the next step to the caller.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashSet;

/**
 * 个人设置
 */
public class PersonSettingActivity extends BaseActivity {
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber; // 手机号码修改
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber; // 手机号码
	@ViewInject(R.id.rlBasicInfo)
	private RelativeLayout rlBasicInfo; // 基本信息修改
	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;
	@ViewInject(R.id.btnLogout)
	private Button btnLogout;
	@ViewInject(R.id.ivPersonSetting)
	private ImageView ivPersonSetting; // 个人消息设置
	@ViewInject(R.id.rlTeachingSetting)
	private RelativeLayout rlTeachingSetting; // 教学设置
	
	/**
	 * 手机号码
	 */
	private String mobile;
	
	/**
	 * 请求代码
	 */
	private enum SETTING_REQUEST_CODE {
		/**
		 * Ordinals serve as request codes (HEAD 0, PHONE_NUMBER 1, BAND_CARD_TO_CASH 2, BASIC_INFO
		 * 3, PASSWORD 4), so reordering the constants changes the codes.
		 */
		HEAD, PHONE_NUMBER, BAND_CARD_TO_CASH, BASIC_INFO, PASSWORD
	}
	
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_setting);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(PersonSettingActivity.this, R.string.person_setting));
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
		
		//获取登录账号
		mobile = baseUtil.getStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "account", "");
		// The preference default "" leaves the text empty when no account is stored.
		tvPhoneNumber.setText(mobile);
		whetherIdentifyAndBindAccount();
	}

    private void whetherIdentifyAndBindAccount(){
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
		header = null;
		rlPhoneNumber = null;
		tvPhoneNumber = null;
		rlBasicInfo = null;
		rlModifyPassword = null;
		btnLogout = null;
		mobile = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Bound by ViewUtils.inject through the annotation; ivPersonSetting is not among the listed
	 * ids.
	 */
	@OnClick({R.id.rlPhoneNumber, R.id.rlBasicInfo, R.id.rlTeachingSetting, R.id.rlModifyPassword, R.id.btnLogout})
	public void onclick (View v) {
		switch (v.getId()) {
		case R.id.rlPhoneNumber: // 手机号码修改
			Intent intent = new Intent(this, BindPhoneNumberActivity.class);
			intent.putExtra("mobile", mobile);
			// Request code 1 lets onActivityResult pick out the new number this screen returns.
			startActivityForResult(intent, SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
			break;
		case R.id.rlBasicInfo: // 基本信息修改
			Intent intent2 = new Intent(this, TeacherInfoActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlTeachingSetting: // 教学设置
			Intent intent3 = new Intent(this, CourseSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.rlModifyPassword: // 修改密码
			Intent intent4 = new Intent(this, ModifyPasswordActivity.class);
			startActivityForResult(intent4, SETTING_REQUEST_CODE.PASSWORD.ordinal());
			break;
		case R.id.btnLogout: // 退出登录
			// 1、清除用户缓存
			baseUtil.setStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "account", null);
			baseUtil.setStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "userid", null);
			// 教师用户标识
			baseUtil.setStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "tid", null);
			// 教师信息
			baseUtil.setStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
			// 2、界面变化
			tvPhoneNumber.setText(ResourceUtil.getStringByID(PersonSettingActivity.this, R.string.login));
			// 3、极光推送
			JPushInterface.setAliasAndTags(getApplicationContext(), "", new HashSet<String>());
			JPushInterface.stopPush(getApplicationContext());
			// 4、登出环信服务器
			EMChatManager.getInstance().logout();
			// 5、消除通知栏
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			// 6、回到登陆界面
			Intent loginIntent = new Intent(this, LoginBySmsCodeActivity.class);
			// The login intent is returned as result data, not started here.
			setResult(Activity.RESULT_OK, loginIntent);
			finish();
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are handled; the returned "mobile" extra updates both the field
		// and the text, so later phone taps pass the new number.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {
				Bundle extras = intent.getExtras();
				tvPhoneNumber.setText(mobile = extras.getString("mobile"));
			}
			if (requestCode == SETTING_REQUEST_CODE.BAND_CARD_TO_CASH.ordinal()) {
				this.whetherIdentifyAndBindAccount();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
