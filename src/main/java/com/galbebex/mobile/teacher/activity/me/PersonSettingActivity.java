/*
 * Shows the teacher's account settings screen, filling the phone row from the mobile number kept
 * in shared preferences and opening the phone-binding, basic-info, teaching-setting or password
 * screen when a row is tapped. The phone and password screens are started for a result, using an
 * enum ordinal as the request code, so onActivityResult can tell the replies apart. Logging out
 * clears the stored account keys, stops push delivery, logs out of the chat service and finishes
 * with RESULT_OK and a login intent that the calling activity receives.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.app.Activity;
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
import com.galbebex.mobile.teacher.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class PersonSettingActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.ivPersonSetting)
	private ImageView ivPersonSetting;
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	@ViewInject(R.id.rlBasicInfo)
	private RelativeLayout rlBasicInfo;
	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;
	@ViewInject(R.id.btnLogout)
	private Button btnLogout;
    @ViewInject(R.id.rlTeachingSetting)
    private RelativeLayout rlTeachingSetting;

	private String mobile;

	/**
	 * Request codes come from ordinal(), so HEAD is 0, PHONE_NUMBER 1, BAND_CARD_TO_CASH 2,
	 * BASIC_INFO 3 and PASSWORD 4; reordering the constants changes the codes that
	 * onActivityResult compares against.
	 */
	private enum SETTING_REQUEST_CODE {HEAD, PHONE_NUMBER, BAND_CARD_TO_CASH, BASIC_INFO, PASSWORD}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_setting);
		// Injection has to come after setContentView, because the @ViewInject fields and the
		// @OnClick handler are bound to views of the layout just set.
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
						PersonSettingActivity.this.finish();
					}
				});
			}
		});

		// Reads the same "mobile" key that the logout branch clears, with the empty string passed
		// as the fallback argument.
		mobile = baseUtil.getStringSharedPreferences(PersonSettingActivity.this, "SYSTEM_INFORMATION_TEACHER", "mobile", "");

		tvPhoneNumber.setText(mobile);

		whetherIdentifyAndBindAccount();
	}

	private void whetherIdentifyAndBindAccount() {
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

	@OnClick({R.id.rlPhoneNumber,
			  R.id.rlBasicInfo,
			  R.id.rlTeachingSetting,
			  R.id.rlModifyPassword,
			  R.id.btnLogout})
	public void onclick(View v) {
		switch (v.getId()) {
			//修改手机号
			case R.id.rlPhoneNumber:
				Intent intent = new Intent(this, BindPhoneNumberActivity.class);
				intent.putExtra("mobile", mobile);
				// The current number goes out as the "mobile" extra, and PHONE_NUMBER's ordinal
				// (1) tags the request so the reply can be matched on return.
				startActivityForResult(intent, SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
				break;

			//跳转个人基本信息页面
			case R.id.rlBasicInfo:
				intent = new Intent(this, TeacherInfoActivity.class);
				startActivity(intent);
				break;

            //教学设置
            case R.id.rlTeachingSetting:
                intent = new Intent(this, CourseSettingActivity.class);
                startActivity(intent);
                break;

			//跳转修改密码页面
			case R.id.rlModifyPassword:
				intent = new Intent(this, ModifyPasswordActivity.class);
				startActivityForResult(intent, SETTING_REQUEST_CODE.PASSWORD.ordinal());
				break;

			//退出登录
			case R.id.btnLogout:
				// Clears four keys in the same "SYSTEM_INFORMATION_TEACHER" store that init reads
				// the mobile number from.
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "mobile", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "tid", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
				tvPhoneNumber.setText(ResourceUtil.getStringByID(PersonSettingActivity.this, R.string.login));
                JPushInterface.stopPush(getApplicationContext());
                //注销环信
				EMChatManager.getInstance().logout();
				Intent loginIntent = new Intent(this, LoginBySmsCodeActivity.class);
				// The login intent is not started here; it is handed back as result data, so the
				// activity that opened this screen gets RESULT_OK with it in its own
				// onActivityResult.
				setResult(Activity.RESULT_OK, loginIntent);
				PersonSettingActivity.this.finish();
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A reply to the phone request carries the new number under the same "mobile" key that
			// was used to send the old one out.
			if (requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {
				tvPhoneNumber.setText(data.getExtras().getString("mobile"));
			}

			if (requestCode == SETTING_REQUEST_CODE.BAND_CARD_TO_CASH.ordinal()) {
				whetherIdentifyAndBindAccount();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
