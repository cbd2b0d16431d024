/*
 * Activity where a teacher changes their password, confirmed by an SMS code. After onCreateImpl
 * inflates the layout and injects the annotated fields, init sets up the header and the SMS code
 * view, and the SMS callback supplies the stored mobile number. Tapping OK trims and checks the
 * inputs. It then posts the old password, the new password and the SMS code to the password
 * endpoint. A "200" reply returns RESULT_OK to the caller and closes the screen; any other reply
 * shows the server's message.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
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

public class ModifyPasswordActivity extends BaseActivity{
	
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etOldPassword) private EditText etOldPassword;
	@ViewInject(R.id.etNewPassword) private EditText etNewPassword;
	@ViewInject(R.id.etRepeatNewPassword) private EditText etRepeatNewPassword;
	@ViewInject(R.id.btnOk) private Button btnOk;
	@ViewInject(R.id.smsCodeView) private SmsCodeView smsCodeView;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me_modify_password);
		// Fills the @ViewInject fields and binds click() to btnOk. It must come after
		// setContentView, because the ids are looked up in the inflated layout, and init depends
		// on these fields being set.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback(){

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ModifyPasswordActivity.this, R.string.modify_password));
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
		
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("/teacherUser.action?action=get_password_code");
		smsCodeView.setCallback(new com.galbebex.mobile.teacher.view.SmsCodeView.SmsCallback() {
			
			@Override
			public Map<String, String> clickSendButton() {
				// Reads the mobile number from the "SYSTEM_INFORMATION_TEACHER" preferences on
				// each tap, falling back to an empty string. A number saved after the screen
				// opened is still used.
				String mobile = baseUtil.getStringSharedPreferences(ModifyPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "mobile", "");
				smsCodeView.setMobile(mobile);
				return null;
			}

			@Override
			public void getMsg(String mSmsCode) {
				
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
	}
	
	@Override
	protected void onDestroy() {
		// Closes any loading dialog from a pending request before the window goes away.
		xUtil.dimissLoadingDialog();
		
		// Must run before smsCodeView is set to null below; after that the receiver could no
		// longer be reached.
		smsCodeView.unregisterReceiver();
		
		this.header = null;
		this.etOldPassword = null;
		this.etNewPassword = null;
		this.etRepeatNewPassword = null;
		this.btnOk = null;
		this.smsCodeView = null;
		
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.btnOk})
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnOk:
			// Trimming makes whitespace-only input count as empty, so "   " becomes "" and fails
			// the blank check below.
			String oldPassword = etOldPassword.getText().toString().trim();
			String newPassword = etNewPassword.getText().toString().trim();
			String repeatNewPassword = etRepeatNewPassword.getText().toString().trim();
			// The code is taken straight from the EditText inside smsCodeView. It is not part of
			// the blank check and is sent as typed under "verify".
			String mSmsCode = ((EditText)smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			
			// If any of the three password fields is empty, only the FIELD_BLANK toast is shown
			// and no request is sent.
			if(StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(repeatNewPassword)){
				this.baseUtil.makeText(getApplication(), Constant.FIELD_BLANK);
			}else{
				// Compares the trimmed values, case-sensitively, so "abc " and "abc" count as
				// equal.
				if(newPassword.equals(repeatNewPassword)){ 
					Map<String,Object> paramsMap = new HashMap<String,Object>();
					paramsMap.put("oldPassword", oldPassword);
					paramsMap.put("password", newPassword);
					paramsMap.put("verify", mSmsCode);
					
					xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherUser.action?action=password_post"), paramsMap, new XUtil.PostCallbackIA(){
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
							// Success is recognised only when the code is the string "200". Any
							// other code keeps the user on this screen with the server's content
							// text.
							if(resultModel.getCode().equals("200")){
								baseUtil.makeText(ModifyPasswordActivity.this, Constant.SAVE_SUCCESS);
								// The caller that started this screen for a result receives
								// RESULT_OK and can react to the change.
								Intent intent=new Intent(ModifyPasswordActivity.this,PersonSettingActivity.class);  
	                            setResult(RESULT_OK,intent);
								finish();
							}else{
								baseUtil.makeText(ModifyPasswordActivity.this, resultModel.getContent());
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure shows a generic network error and leaves every
							// field as entered, so the user can tap OK again.
							baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
						}
					});
				}else{
					baseUtil.makeText(getApplication(), Constant.PASSWORD_DIFFERENT);
				}
			}
			
			break;

		default:
			break;
		}
	}
}
