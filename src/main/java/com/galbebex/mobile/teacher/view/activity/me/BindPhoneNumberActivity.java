/*
 * Lets the teacher rebind the account to a new phone number after confirming it with an SMS code
 * and the password. init sets up the header back button and keeps the SMS send button gray and
 * disabled until the new-number field holds exactly 11 characters. It also points SmsCodeView at
 * the code endpoint and reports whether the code was sent below it. OK posts the code, new number
 * and password; a "200" reply stores the new number as the "account" preference and hands it back
 * to the caller before finishing. onDestroy dismisses the loading dialog, unregisters the
 * SmsCodeView receiver and drops view references.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

/**
 * 重新绑定手机号
 *
 */

public class BindPhoneNumberActivity extends BaseActivity {
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.tvCurrentPhoneNumber)
    private TextView tvCurrentPhoneNumber;
    @ViewInject(R.id.etNewPhoneNumber)
    private EmojiEditText etNewPhoneNumber;
    @ViewInject(R.id.etPassword)
    private EmojiEditText etPassword;
    @ViewInject(R.id.smsCodeMessage)
    private TextView smsCodeMessage;
    @ViewInject(R.id.smsCodeView)
    private SmsCodeView smsCodeView;
    @ViewInject(R.id.btnOk)
    private TextView btnOk;

    private Button button;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone_number);
        // Fills every @ViewInject field from the layout just set, so anything that touches those
        // fields must run after this call.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(BindPhoneNumberActivity.this, R.string.bind_phone_number));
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

        // The send button lives inside SmsCodeView and is looked up by its own id; it starts
        // disabled so no code can be requested before a full-length number is typed.
        button = (Button) smsCodeView.findViewById(R.id.button);
        button.setBackgroundResource(R.color.lightgray);
        button.setEnabled(false);
        etNewPhoneNumber.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the character count is checked: an 11-character entry turns the button
                // blue-green and enables it, while 10 or 12 characters turn it gray again on the
                // next keystroke.
                if (s.length() == 11) {
                    button.setBackgroundResource(R.color.lightbluegreen);
                    button.setEnabled(true);
                } else {
                    button.setBackgroundResource(R.color.lightgray);
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        smsCodeView.setHint("请输入手机收到的验证码");
        // Relative path of the code request that SmsCodeView sends when its button is pressed.
        smsCodeView.setUrl("/teacherUser.action?action=get_account_code");
        smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
            @Override
            public void getMsg(String data) {
            }

            @Override
            public Map<String, String> clickSendButton() {
                // The number given to SmsCodeView is the one stored under "account" in the
                // SYSTEM_INFORMATION_TEACHER preferences, the currently bound number, not the new
                // number being typed.
                String mobile = baseUtil.getStringSharedPreferences(BindPhoneNumberActivity.this, "SYSTEM_INFORMATION_TEACHER", "account", "");
                smsCodeView.setMobile(mobile);
                return null;
            }

            @Override
            public void isSended(boolean flag, String data) {
                // Both messages are formatted with the current number shown on screen; the failure
                // message also receives the detail text that SmsCodeView passes as data.
                String mobile = tvCurrentPhoneNumber.getText().toString().trim();
                String message;
                if (flag) {
                    String smsCodeMessage = getResources().getString(R.string.sms_code_message);
                    message = String.format(smsCodeMessage, mobile);
                } else {
                    String smsCodeMessage = getResources().getString(R.string.sms_code_fail_message);
                    message = String.format(smsCodeMessage, mobile, data);
                }
                smsCodeMessage.setText(message);
                smsCodeMessage.setVisibility(View.VISIBLE);
            }
        });
        // The current number arrives as the "mobile" extra and is shown here; isSended later reads
        // it back from this TextView.
        String mobile = getIntent().getStringExtra("mobile");
        tvCurrentPhoneNumber.setText(mobile);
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
        xUtil.dimissLoadingDialog();
        // Must come before smsCodeView is set to null below, since the receiver is released
        // through that reference.
        smsCodeView.unregisterReceiver();
        header = null;
        tvCurrentPhoneNumber = null;
        etNewPhoneNumber = null;
        etPassword = null;
        smsCodeView = null;
        button = null;
        btnOk = null;
        System.gc();
        super.onDestroy();
    }

    @OnClick({R.id.btnOk})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The code is read from the input field inside SmsCodeView; the code and new
                // number are trimmed, but the password is sent exactly as typed.
                String mSmsCode = ((EmojiEditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
                String newMobile = etNewPhoneNumber.getText().toString().trim();
                String password = etPassword.getText().toString();
                // The request is sent only when all three values are non-empty; otherwise the
                // FIELD_BLANK message below is shown and nothing is posted.
                if (!StringUtils.isEmpty(mSmsCode) && !StringUtils.isEmpty(newMobile) && !StringUtils.isEmpty(password)) {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("mobile", newMobile);
                    paramsMap.put("password", password);
                    paramsMap.put("verify", mSmsCode);
                    // Each request also carries the activity's class name as viewName.
                    paramsMap.put("viewName", getClass().getName());
                    xUtil.sendRequestByPost(BindPhoneNumberActivity.this, XUtil.setMethod("/teacherUser.action?action=account_post"), paramsMap, new XUtil.PostCallbackIA() {
                        @Override
                        public <T> void onSuccess(ResponseInfo<T> data) {
                            String jsonData = (String) data.result;
                            Gson gson = new Gson();
                            ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                            // Success is the string code "200"; any other code shows the server's
                            // content text and leaves the activity open.
                            if (resultModel.getCode().equals("200")) {
                                baseUtil.makeText(BindPhoneNumberActivity.this, Constant.SAVE_SUCCESS);
                                // Reads the field again, untrimmed, then saves it as the new
                                // "account" preference and returns it to the caller as the
                                // "mobile" extra with RESULT_OK.
                                String mobile = etNewPhoneNumber.getText().toString();
                                baseUtil.setStringSharedPreferences(BindPhoneNumberActivity.this, "SYSTEM_INFORMATION_TEACHER", "account", mobile);
                                Intent intent = new Intent(BindPhoneNumberActivity.this, PersonSettingActivity.class);
                                intent.putExtra("mobile", mobile);
                                BindPhoneNumberActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                baseUtil.makeText(BindPhoneNumberActivity.this, resultModel.getContent());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
                } else {
                    baseUtil.makeText(BindPhoneNumberActivity.this, Constant.FIELD_BLANK);
                }
                break;
        }
    }

}
