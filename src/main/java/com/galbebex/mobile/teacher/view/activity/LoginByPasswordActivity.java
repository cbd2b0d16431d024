/*
 * Password login screen for teachers. It fills the phone field from the "mobile" extra, checks the
 * input, and posts mobile and password to the login action. Code "200" stores the account fields
 * under the "SYSTEM_INFORMATION_TEACHER" preference group, sets the JPush alias and tags, and
 * opens MainActivity. Code "102" opens the register screen with the mobile filled in, and any
 * other code shows the server's content text. The screen also offers a dial-support dialog, a
 * switch to SMS login, and exit on a double press of Back.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyOtherButtonView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginByPasswordActivity extends BaseActivity {

    /**
     * Same key for MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so both calls
     * are matched to one page.
     */
    private final String pageName = "LoginByPasswordActivity";

    @ViewInject(R.id.header)
    private HeaderOnlyOtherButtonView header;
    @ViewInject(R.id.etPhoneNumber)
    private EmojiEditText etPhoneNumber;
    @ViewInject(R.id.etPassword)
    private EmojiEditText etPassword;
    @ViewInject(R.id.btnLogin)
    private Button btnLogin;
    @ViewInject(R.id.forgotPassword)
    private TextView forgotPassword;
    @ViewInject(R.id.switchLoginWay)
    private TextView switchLoginWay;

    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_password);
        // Fills the @ViewInject fields and wires the @OnClick handler; init reads those fields, so
        // they must be injected first.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        // This is null when the screen is started without the extra.
        String mobile = getIntent().getStringExtra("mobile");
        etPhoneNumber.setText(mobile);

        // The header title reads "login", and its right-hand button opens the register screen
        // without finishing this one.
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
                        Intent intent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
                        startActivity(intent);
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
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        xUtil.dimissLoadingDialog();
        super.onDestroy();
    }

    @OnClick({R.id.forgotPassword, R.id.switchLoginWay, R.id.btnLogin})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.forgotPassword: {
                final ConfirmDialog confirmDialog = new ConfirmDialog(LoginByPasswordActivity.this,
                        "找回密码", "拨打客服电话，帮您找回密码？", "拨打", "返回");
                // Not cancelable, so only the two buttons can close it.
                confirmDialog.setCancelable(false);
                confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
                    @Override
                    public void doConfirm() {
                        confirmDialog.dismiss();
                        // ACTION_DIAL only opens the dialer with the support number filled in; the
                        // user still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.custom_service_phone)));
                        startActivity(intent);
                    }

                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
            }
            case R.id.switchLoginWay: {
                Intent intent = new Intent(this, LoginBySmsCodeActivity.class);
                // Hands the typed number to the SMS login screen, then finishes this screen so the
                // two login screens do not stack.
                intent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
                startActivity(intent);
                this.finish();
                break;
            }
            case R.id.btnLogin: {
                final String mobile = etPhoneNumber.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Inside this branch at least one field is empty, and one message is chosen in
                // this order: missing mobile, then a mobile whose length is not 11, then missing
                // password. For example, mobile "138" with an empty password shows
                // MOBILE_SIZE_ERROR.
                if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)) {
                    if (StringUtils.isEmpty(mobile)) {
                        baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
                    } else if (mobile.length() != 11) {
                        baseUtil.makeText(this, Constant.MOBILE_SIZE_ERROR);
                    } else if (StringUtils.isEmpty(password)) {
                        baseUtil.makeText(this, Constant.PLEASE_INPUT_PASSWORD);
                    }
                    return;
                } else if (password.length() < 6 || password.length() > 20) {
                    baseUtil.makeText(this, Constant.PASSWORD_RULE);
                    return;
                }

                final Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("mobile", mobile);
                paramsMap.put("password", password);
                // Also sends the fully qualified class name of this activity as viewName.
                paramsMap.put("viewName", this.getClass().getName());
                xUtil.sendRequestByPost(this, XUtil.setMethod("/regUser.action?action=login"),
                        paramsMap, new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                // The response body is read as a String and parsed into
                                // ResultModel, whose code is compared as text.
                                String jsonData = (String) responseInfo.result;
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                if (resultModel.getCode().equals("200")) { // 登陆成功
                                    baseUtil.makeText(LoginByPasswordActivity.this, Constant.LOGIN_SUCCESS);
                                    // Gson reads the untyped datas object as a StringMap, so each
                                    // field is read by key and cast to its expected type.
                                    StringMap stringMap = (StringMap) resultModel.getDatas();
                                    final String uid = (String) stringMap.get("uid"); // 唯一标识
                                    final String tid = (String) stringMap.get("tid"); // 老师编号
                                    final String nickname = (String) stringMap.get("name");
                                    final String headerPic = (String) stringMap.get("pic");
                                    // Appending "" turns any JSON value into text first. Gson may
                                    // read the number as a double such as "5.0", so the text is
                                    // parsed as a double and then cast to int.
                                    final int courseMax = (int) Double.parseDouble((stringMap.get("courseMax") + ""));
                                    final String isOrgTeacher = (String) stringMap.get("residentStatus");

                                    // Every value goes to the same preference group, with account
                                    // set to the trimmed mobile that was typed.
                                    baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "account", mobile);
                                    baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "userid", uid);
                                    baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "tid", tid);
                                    baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "nickname", nickname);
                                    baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "headerPic", headerPic);
                                    // A residentStatus of "0" is stored as false, and any other
                                    // value as true.
                                    baseUtil.setBooleanSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "isOrgTeacher", isOrgTeacher.equals("0") ? false : true);
                                    baseUtil.setIntegerSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION_TEACHER", "courseMax", courseMax);

                                    // JPush
                                    String account = (String) stringMap.get("uid");
                                    // The tags are "teacher" and the uid, and the alias is the uid
                                    // as well.
                                    Set<String> tagSet = new HashSet<String>();
                                    tagSet.add("teacher");
                                    tagSet.add(account);
                                    // Push is resumed first if it was stopped, so the alias and
                                    // tag calls below act on a running service.
                                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                                        JPushInterface.resumePush(getApplicationContext());
                                    }
                                    // First called with an empty alias and an empty tag set, then
                                    // with the uid alias and the new tags.
                                    JPushInterface.setAliasAndTags(getApplicationContext(), "", new HashSet<String>());
                                    JPushInterface.setAliasAndTags(getApplicationContext(), account, tagSet);

                                    Intent intent = new Intent(LoginByPasswordActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finished so that Back from MainActivity does not return to
                                    // the login form.
                                    LoginByPasswordActivity.this.finish();
                                } else if (resultModel.getCode().equals("102")) { // 用户未注册
                                    // Unlike success, this path leaves the login screen open under
                                    // the register screen.
                                    Intent intent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
                                    intent.putExtra("mobile", mobile);
                                    startActivity(intent);
                                } else {
                                    baseUtil.makeText(LoginByPasswordActivity.this, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Shown through the application context, with one fixed
                                // network-error text for any HTTP failure.
                                baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
                            }
                        });
                break;
            }
        }
    }

    /**
     * 双击返回键退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            // Menu is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU:

                return true;
            case KeyEvent.KEYCODE_BACK:

                // A press more than 2000 ms after the last hint shows the hint again and records
                // the time. For example, with presses at 10000 ms and 11500 ms, the first shows
                // the hint and the second, 1500 ms later, exits.
                if ((System.currentTimeMillis() - mExitTime) > 2000) { // 如果两次按键时间间隔大于2秒
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis(); //更新mExitTime
                } else {
                    // Tells MobclickAgent the process is ending before System.exit stops it.
                    MobclickAgent.onKillProcess(this);
                    System.exit(0); //否则退出程序
                }

                return true;
        }

        return super.onKeyDown(keyCode, e);
    }
}
