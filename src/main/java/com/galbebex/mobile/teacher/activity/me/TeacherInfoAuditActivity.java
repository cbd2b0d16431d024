/*
 * Shows the audit status of a teacher's application, fetched from the statusTeacher invite action
 * in init, by filling the text views and setting a progress circle's step. It also offers a back
 * button and a dialog that opens the phone dialer with a support number. The views must be
 * injected in onCreateImpl before init runs, since the response callback writes straight into
 * them.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.CircleProgress;

public class TeacherInfoAuditActivity extends BaseActivity {

    @ViewInject(R.id.btnCall)
    private TextView btnCall;

    @ViewInject(R.id.tvTeacherName)
    private TextView tvTeacherName;

    @ViewInject(R.id.tvMobile)
    private TextView tvMobile;

    @ViewInject(R.id.tvCity)
    private TextView tvCity;

    @ViewInject(R.id.tvSubject)
    private TextView tvSubject;

    @ViewInject(R.id.tvGrade)
    private TextView tvGrade;

    @ViewInject(R.id.tvRecommendPerson)
    private TextView tvRecommendPerson;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_info_audit_status);
        ViewUtils.inject(this);
    }

    public void init() {
        // The request sends no parameters; a successful response must carry a datas object holding
        // the keys read below.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/invite.action?action=statusTeacher"), null, new XUtil.PostCallbackIA() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();

                // Anything thrown while handling the response shows the one data-error toast,
                // possibly after some fields were already filled. That includes malformed JSON, a
                // missing code, a non-string value or a status that is not an integer.
                try {
                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                    if (resultModel.getCode().equals("200")) {
                        StringMap<String> datas = (StringMap<String>) resultModel.getDatas();

                        String realName = (String) datas.get("realName");
                        String mobile = (String) datas.get("mobile");
                        String city = (String) datas.get("city");
                        String subject = (String) datas.get("subject");
                        String year = (String) datas.get("year");
                        String recommend = (String) datas.get("recommend");
                        // Status arrives as a string and sets the progress step, e.g. "2" becomes
                        // setStep(2).
                        String status = (String) datas.get("status");

                        tvTeacherName.setText(realName);
                        tvMobile.setText(mobile);
                        tvCity.setText(city);
                        tvSubject.setText(subject);
                        tvGrade.setText(year);
                        tvRecommendPerson.setText(recommend);

                        // The circle is looked up here instead of injected; invalidate forces a
                        // redraw so the new step shows at once.
                        CircleProgress circleProgress = (CircleProgress) findViewById(R.id.circleProgress);
                        circleProgress.setStep(Integer.parseInt(status));
                        circleProgress.invalidate();
                    } else {
                        baseUtil.makeText(TeacherInfoAuditActivity.this, resultModel.getContent());
                    }

                } catch (Exception e) {
                    baseUtil.makeText(TeacherInfoAuditActivity.this, Constant.RESOVE_DATA_ERROR);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(TeacherInfoAuditActivity.this, Constant.NETWORK_ERROR);
            }
        });
    }

    @Override
    public void operation() {

    }

    /**
     * btnBack has no injected field; both ids go through this one handler.
     */
    @OnClick({R.id.btnBack, R.id.btnCall })
    public void click(View v) {
        switch (v.getId()) {
        case R.id.btnBack: {
            finish();
            break;
        }
        case R.id.btnCall: {
            // The dialog cannot be dismissed by touching outside, so the user must press the
            // cancel or the call button.
            final AlertDialog alertDialog = AlertDialog.createBuilder(TeacherInfoAuditActivity.this, getSupportFragmentManager()).setDialogTitle(ResourceUtil.getStringByID(TeacherInfoAuditActivity.this, R.string.contact_custom_service)).setDialogContent(ResourceUtil.getStringByID(TeacherInfoAuditActivity.this, R.string.call_alert_msg)).setCancelButtonTitle("返回")
                    .setOtherButtonTitles("拨打").setCancelableOnTouchOutside(false).show();
            alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

                public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
                }

                // Any non-cancel button opens the dialer with the support number filled in;
                // ACTION_DIAL does not place the call itself, so the user still confirms it there.
                public void onOtherButtonClick(AlertDialog inputDialog, int index) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getStringByID(TeacherInfoAuditActivity.this, R.string.custom_service_phone)));
                    startActivity(intent);
                }
            });
            break;
        }
        default:
            break;
        }
    }

}
