/*
 * Lets the logged-in teacher change their password using an SMS verification code. init sets up
 * the header back button and the SMS code widget, which gets the account number from shared
 * preferences and shows a status line after each send attempt. The OK click handler checks the
 * three password fields locally, then posts the old password, new password and code. A "200"
 * result code returns RESULT_OK to the caller and finishes; any other code shows the server's
 * content text. The injected fields stay null until ViewUtils.inject runs in onCreateImpl.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity
{

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.etOldPassword)
	private EmojiEditText etOldPassword;

	@ViewInject(R.id.etNewPassword)
	private EmojiEditText etNewPassword;

	@ViewInject(R.id.etRepeatNewPassword)
	private EmojiEditText etRepeatNewPassword;

	@ViewInject(R.id.btnOk)
	private Button btnOk;

	@ViewInject(R.id.smsCodeMessage)
	private TextView smsCodeMessage;

	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_me_modify_password);
		// Must follow setContentView, because injection looks up each @ViewInject field and
		// @OnClick target by id in the layout just set.
		ViewUtils.inject(this);
	}
	public void init()
	{
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback()
		{
			public void setTitle(TextView tvTitle)
			{
				tvTitle.setText(ResourceUtil.getStringByID(ModifyPasswordActivity.this,
						R.string.modify_password));
			}
			
			public void goBack(LinearLayout btnBack)
			{
				btnBack.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});
			}
		});
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("/teacherUser.action?action=get_password_code");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback()
		{
			@Override
			public void getMsg(String message)
			{
			}
			
			// Returns null rather than a parameter map, and hands the phone number to the widget
			// through setMobile instead.
			@Override
			public Map<String, String> clickSendButton()
			{
				// the code is sent to the logged-in account's mobile number
				String mobile = baseUtil.getStringSharedPreferences(ModifyPasswordActivity.this,
						"SYSTEM_INFORMATION_TEACHER", "account", "");
				smsCodeView.setMobile(mobile);
				return null;
			}
			
			@Override
			public void isSended(boolean result,String errorMsg)
			{
				// The account is read again here so the status line names the number the code went
				// to. The success format takes one argument and the failure format takes two: the
				// account and errorMsg.
				String mStudentAccount = baseUtil.getStringSharedPreferences(ModifyPasswordActivity.this,
						"SYSTEM_INFORMATION_TEACHER", "account", "");
				String message=null;
				boolean flag=result;
				if(flag){
					String temp = getResources().getString(R.string.sms_code_message);
					message=String.format(temp, mStudentAccount);
				}else{
					String temp = getResources().getString(R.string.sms_code_fail_message);
					message=String.format(temp, mStudentAccount,errorMsg);
				}
				smsCodeMessage.setText(message);
				smsCodeMessage.setVisibility(View.VISIBLE);
			}

		});
	}

	public void operation()
	{

	}
	
	protected void onStop()
    {
        super.onStop();
    }

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * unregisterReceiver has to run before smsCodeView is set to null below, or the call would
	 * throw a NullPointerException.
	 */
	protected void onDestroy()
	{

		xUtil.dimissLoadingDialog();
		smsCodeView.unregisterReceiver();
		header = null;
		etOldPassword = null;
		etNewPassword = null;
		etRepeatNewPassword = null;
		btnOk = null;
		smsCodeView = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick(R.id.btnOk)
	public void click(View view)
	{
		switch (view.getId())
		{
		case R.id.btnOk:
		{
			// All inputs are trimmed, so a field of only spaces counts as empty, and outer spaces
			// never reach the server.
			String oldPassword = etOldPassword.getText().toString().trim();
			String newPassword = etNewPassword.getText().toString().trim();
			String repeatNewPassword = etRepeatNewPassword.getText().toString()
					.trim();
			// The code field sits inside SmsCodeView, so it is found by id through that view. Its
			// text goes to the "verify" parameter as is.
			EmojiEditText etSmsCode=(EmojiEditText) smsCodeView.findViewById(R.id.etSmsCode);
			String mSmsCode = etSmsCode.getText().toString().trim();
			// The checks run in a fixed order: all three fields non-empty, then new equals repeat,
			// then both lengths within 6 to 20 inclusive. The first failed check shows its toast
			// and nothing is sent. For example, old "abc12" (5 chars) with a matching new "abcdef"
			// reaches the length check and shows PASSWORD_RULE.
			if (!StringUtils.isEmpty(oldPassword)
					&& !StringUtils.isEmpty(newPassword)
					&& !StringUtils.isEmpty(repeatNewPassword))
			{
				if (newPassword.equals(repeatNewPassword))
				{
					if (oldPassword.length() < 6 || oldPassword.length() > 20
							|| newPassword.length() < 6
							|| newPassword.length() > 20)
					{
						baseUtil.makeText(getApplication(),
								Constant.PASSWORD_RULE);
					}
					else
					{
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("oldPassword", oldPassword);
						paramsMap.put("password", newPassword);
						paramsMap.put("verify", mSmsCode);
						// Sends the fully qualified class name of this activity along with the
						// form fields.
						paramsMap.put("viewName", this.getClass().getName());
						xUtil.sendRequestByPost(
								ModifyPasswordActivity.this,
								XUtil.setMethod("/teacherUser.action?action=password_post"),
								paramsMap, new XUtil.PostCallbackIA()
								{
									@Override
									public <T> void onSuccess(ResponseInfo<T> responseInfo)
									{
										String jsonData = (String) responseInfo.result;
										Gson gson = new Gson();
										ResultModel resultModel = gson
												.fromJson(jsonData,
														ResultModel.class);
										
										// The result code is compared as the string "200", not as
										// a number.
										if (resultModel.getCode().equals("200"))
										{
											baseUtil.makeText(
													ModifyPasswordActivity.this,
													Constant.SAVE_SUCCESS);
											// The intent is only the result data for setResult; it
											// does not start PersonSettingActivity.
											Intent intent=new Intent(ModifyPasswordActivity.this,PersonSettingActivity.class);
											setResult(RESULT_OK, intent);
											finish();
										}
										else
										{
											baseUtil.makeText(
													ModifyPasswordActivity.this,
													resultModel.getContent());
										}

									}

									@Override
									public void onFailure(HttpException error,
											String msg)
									{
										baseUtil.makeText(getApplication(),
												Constant.NETWORK_ERROR);
									}
								});
					}
				}
				else
				{
					baseUtil.makeText(getApplication(),
							Constant.PASSWORD_DIFFERENT);
				}
			}
			else
			{
				baseUtil.makeText(getApplication(), Constant.FIELD_BLANK);
			}
			break;
		}
		default:
			break;
		}
	}

}
