/*
 * Edits one multi-line text, either a teacher profile field or a success case, chosen by the title
 * extra. init reads the profile fields from the launching intent and prefills the editor, setting
 * a length limit for the two profile titles. back returns RESULT_CANCELED. save has two paths. For
 * a profile field, it posts the profile built from the cached teacherInfo JSON and, on success,
 * updates the cache and returns RESULT_OK with every profile field. For a success case, it returns
 * the text directly with no request. Every method compares title against resource strings, so the
 * title must match one of them for a save or a result to happen.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;

import java.util.Map;

/**
 * <PRE>
 * 个人信息自定义编辑内容
 * </PRE>
 * 
 */
public class InputMultiTextActivity extends BaseActivity {

    /**
     * These fields are filled by ViewUtils.inject in onCreateImpl, which runs after
     * setContentView.
     */
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.btnOther)
    private TextView btnOther;

    @ViewInject(R.id.etContent)
    private EmojiEditText etContent;

    private String title;

    // 传参数
    private String realName;
    /**
     * The profile fields pass through this screen and are returned by addIntentExtras. Only
     * selfDescription or teachingFeatures changes on save.
     */
    private int isHideRealName;
    private String nickName;
    private int sex;
    private String mobile;
    private String teachingAge;
    private String selfDescription;
    private String teachingFeatures;

    // 成功案例
    private String id;
    /**
     * Position of the success case in the caller's list, or -1 when none is given. It is returned
     * together with the edited text.
     */
    private int position;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_multi_text);
        ViewUtils.inject(InputMultiTextActivity.this);
    }

    @Override
    public void init() {
        title = getIntent().getStringExtra("title");
        String otherButtonText = getIntent().getStringExtra("otherButtonText");

        // 成功案例
        id = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", -1);

        realName = getIntent().getStringExtra("realName");
        isHideRealName = getIntent().getIntExtra("isHideRealName", 0);
        nickName = getIntent().getStringExtra("nickName");
        sex = getIntent().getIntExtra("sex", 0);
        mobile = getIntent().getStringExtra("mobile");
        teachingAge = getIntent().getStringExtra("teachingAge");
        selfDescription = getIntent().getStringExtra("selfDescription");
        teachingFeatures = getIntent().getStringExtra("teachingFeatures");
        tvTitle.setText(title);
        // Keeps the layout's default button text when no otherButtonText is passed.
        if (!TextUtils.isEmpty(otherButtonText)) {
            btnOther.setText(otherButtonText);
        }
        if (title.equals(getResources().getString(R.string.self_description))) {
            etContent.setText(selfDescription);
            // The self description is limited to 150 characters and teaching features to 30. No
            // limit is set for success cases. Because the filter is set after the text, a longer
            // existing text is kept but cannot grow through editing.
            etContent.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(150)
            });
        }
        if (title.equals(getResources().getString(R.string.teachingFeatures))) {
            etContent.setText(teachingFeatures);
            etContent.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(30)
            });
        }
        if (title.equals(getResources().getString(R.string.add_success_case))
                || title.equals(getResources().getString(R.string.update_success_case))) {
            String successCase = getIntent().getStringExtra("successCase");
            etContent.setText(successCase);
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
        super.onDestroy();
    }

    /**
     * Copies all profile fields into the result, so the caller can refresh its view from the
     * extras.
     */
    private Intent addIntentExtras(Intent intent) {
        intent.putExtra("realName", realName);
        intent.putExtra("isHideRealName", isHideRealName);
        intent.putExtra("nickName", nickName);
        intent.putExtra("sex", sex);
        intent.putExtra("mobile", mobile);
        intent.putExtra("teachingAge", teachingAge);
        intent.putExtra("selfDescription", selfDescription);
        intent.putExtra("teachingFeatures", teachingFeatures);
        return intent;
    }

    /********************** 交互控制 ***************************/

    /**
     * <PRE>
     * 返回(注意返回的intent)
     * </PRE>
     */
    public void back(View v) {
        // The result intent's target differs by mode, but both modes return RESULT_CANCELED with
        // no extras.
        if (title.equals(getResources().getString(R.string.self_description))
                || title.equals(getResources().getString(R.string.teachingFeatures))) {
            Intent intent = new Intent(InputMultiTextActivity.this, TeacherInfoActivity.class);
            setResult(RESULT_CANCELED, intent);
        }
        if (title.equals(getResources().getString(R.string.add_success_case))
                || title.equals(getResources().getString(R.string.update_success_case))) {
            Intent intent = new Intent(InputMultiTextActivity.this, SuccessCaseListActivity.class);
            setResult(RESULT_CANCELED, intent);
        }
        this.finish();
    }

    /**
     * <PRE>
     * 保存(注意保存的intent)
     * </PRE>
     */
    public void save(View v) {
        final String content = etContent.getText().toString().trim();
        if (title.equals(getResources().getString(R.string.self_description))
                || title.equals(getResources().getString(R.string.teachingFeatures))) {
            // A profile save needs a cached teacherInfo JSON. Without one, nothing is sent and the
            // activity stays open.
            String teacherInfoJson = baseUtil.getStringSharedPreferences(
                    InputMultiTextActivity.this, "SYSTEM_INFORMATION_TEACHER",
                    "teacherInfo", null);
            if (!StringUtils.isEmpty(teacherInfoJson)) {
                Gson gson = new Gson();
                final TeacherSelfInfoModel model = gson.fromJson(teacherInfoJson,
                        TeacherSelfInfoModel.class);
                // Emptiness is checked only once the cache is found, and only for profile fields,
                // so a success case can be saved empty.
                if (TextUtils.isEmpty(content)) {
                    baseUtil.makeText(InputMultiTextActivity.this, "内容不能为空");
                    return;
                }
                if (title.equals(getResources().getString(R.string.self_description))) {
                    selfDescription = content;
                    model.setSummary(content);
                } else if (title.equals(getResources().getString(R.string.teachingFeatures))) {
                    teachingFeatures = content;
                    model.setTrait(content);
                }

                // Serialized before the request, so the edited model can be written to the cache
                // on success.
                final String jsonString = model.getJsonString();
                // The request merges the parameter maps from both gen methods with the viewName
                // entry.
                Map paramsMap = model.genBasicInfoRequestParams();
                paramsMap.putAll(model.genBankInfoRequestParams());
                paramsMap.put("viewName", InputMultiTextActivity.this.getClass().getName());
                xUtil.sendRequestByPost(InputMultiTextActivity.this,
                        XUtil.setMethod("/info.action?action=update"), paramsMap,
                        new XUtil.PostCallbackIA() {

                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                String jsonData = (String) responseInfo.result;
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                if (resultModel.getCode().equals("200")) {
                                    baseUtil.makeText(InputMultiTextActivity.this,
                                            Constant.SAVE_SUCCESS);
                                    // On success, the cached nickname is rewritten and the cached
                                    // header url is cleared. The chat nickname is updated too,
                                    // falling back to the mobile number when nickName is empty.
                                    baseUtil.setStringSharedPreferences(
                                            InputMultiTextActivity.this,
                                            "SYSTEM_INFORMATION_TEACHER",
                                            "nickname", nickName);
                                    baseUtil.setStringSharedPreferences(
                                            InputMultiTextActivity.this,
                                            "SYSTEM_INFORMATION_TEACHER",
                                            "selfHeaderUrl", "");
                                    EMChatManager.getInstance().updateCurrentUserNick(
                                            TextUtils.isEmpty(nickName) ? mobile : nickName);
                                    baseUtil.setStringSharedPreferences(
                                            InputMultiTextActivity.this,
                                            "SYSTEM_INFORMATION_TEACHER",
                                            "teacherInfo", jsonString);
                                    Intent intent = new Intent(InputMultiTextActivity.this,
                                            TeacherInfoActivity.class);
                                    intent = addIntentExtras(intent);
                                    // RESULT_OK carries every profile field, including the one
                                    // just edited.
                                    setResult(RESULT_OK, intent);
                                    InputMultiTextActivity.this.finish();
                                } else {
                                    baseUtil.makeText(InputMultiTextActivity.this,
                                            resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Uses the application context for the network error toast.
                                baseUtil.makeText(InputMultiTextActivity.this.getApplication(),
                                        Constant.NETWORK_ERROR);
                            }
                        });
            }
        }
        // Success cases skip the server and hand the trimmed text back to the caller. An update
        // also returns id and position so the caller can find the entry.
        if (title.equals(getResources().getString(R.string.add_success_case))) {
            Intent intent = new Intent(InputMultiTextActivity.this, SuccessCaseListActivity.class);
            intent.putExtra("content", content);
            setResult(RESULT_OK, intent);
            InputMultiTextActivity.this.finish();
        }
        if (title.equals(getResources().getString(R.string.update_success_case))) {
            Intent intent = new Intent(InputMultiTextActivity.this, SuccessCaseListActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("id", id);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            InputMultiTextActivity.this.finish();
        }
    }

}
