/*
 * Edits one field of the teacher's profile and saves it to the server. The field is the nickname
 * or the contact number, chosen by comparing the "title" extra with string resources. init reads
 * the title and the profile values from the launching intent, pre-fills the editor and sets its
 * length and input limits. save merges the edited value into the teacher JSON cached in shared
 * preferences and posts it. On success it rewrites the cache and returns the profile values to the
 * caller with RESULT_OK; back returns RESULT_CANCELED without saving.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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

public class InputSingleTextActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.btnOther)
	private TextView btnOther;

	@ViewInject(R.id.etContent)
	private EmojiEditText etContent;

	private String title;

	/**
	 * Profile values received from the launching intent; only nickName or mobile is changed here,
	 * the rest are held so addIntentExtras can hand them back unchanged.
	 */
	private String realName;
	private int isHideRealName;
	private String nickName;
	private int sex;
	private String mobile;
	private String teachingAge;
	private String selfDescription;
	private String teachingFeatures;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_input_single_text);
		// ViewUtils.inject fills the @ViewInject fields, which init reads, so init depends on this
		// having run.
		ViewUtils.inject(this);

	}

	@Override
	public void init() {
		// The title decides the mode both here and in save; it is compared with the nick_name and
		// contact_way strings, and a title matching neither leaves the editor empty and
		// unrestricted.
		title = getIntent().getStringExtra("title");
		String otherButtonText = getIntent().getStringExtra("otherButtonText");

		realName = getIntent().getStringExtra("realName");
		// Integer extras default to 0 when absent, while string extras stay null.
		isHideRealName = getIntent().getIntExtra("isHideRealName", 0);
		nickName = getIntent().getStringExtra("nickName");
		sex = getIntent().getIntExtra("sex", 0);
		mobile = getIntent().getStringExtra("mobile");
		teachingAge = getIntent().getStringExtra("teachingAge");
		selfDescription = getIntent().getStringExtra("selfDescription");
		teachingFeatures = getIntent().getStringExtra("teachingFeatures");

		tvTitle.setText(title);

		if (!TextUtils.isEmpty(otherButtonText)) {
			btnOther.setText(otherButtonText);
		}

		if (title.equals(getResources().getString(R.string.nick_name))) {
			etContent.setText(nickName);
			// 昵称限制输入10个字符
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}

		if (title.equals(getResources().getString(R.string.contact_way))) {
			etContent.setText(mobile);
			// Phone keypad plus an 11-character cap; setFilters replaces the editor's filter list
			// rather than adding to it.
			etContent.setInputType(InputType.TYPE_CLASS_PHONE);
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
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
	 * Writes each profile value under the same key init reads it from, so the caller receives the
	 * profile with the edited value already replaced in nickName or mobile.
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

	/**
	 * 退出
	 */
	public void back(View v) {
		// 0 is RESULT_CANCELED, so the caller can tell nothing was saved; the intent carries no
		// extras.
		Intent intent = new Intent(this, TeacherInfoActivity.class);
		setResult(0, intent);
		finish();
	}

	public void save(View view) {

		// Trimmed, so input made only of spaces counts as empty and is rejected below.
		String content = etContent.getText().toString().trim();

		// 获取老师信息
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);

		// With no cached profile there is nothing to merge into, so the tap does nothing and shows
		// no message.
		if (StringUtils.isEmpty(teacherInfoJson)) {
			return;
		}

		Gson gson = new Gson();

		TeacherSelfInfoModel selfInfoModel = gson.fromJson(teacherInfoJson, TeacherSelfInfoModel.class);

		if (TextUtils.isEmpty(content)) {
			baseUtil.makeText(this, "内容不能为空");
		} else {

			// Both the activity field, returned through addIntentExtras, and the model, which is
			// sent to the server, get the new value.
			if (title.equals(getResources().getString(R.string.nick_name))) {
				nickName = content;
				selfInfoModel.setNickName(content);
			} else if (title.equals(getResources().getString(R.string.contact_way))) {
				mobile = content;
				selfInfoModel.setMobile(content);
			}

			// Serialized before the request so the success callback stores exactly the profile
			// that was sent.
			final String jsonString = selfInfoModel.getJsonString();
			// Basic and bank fields are sent together, so the server receives the whole cached
			// profile, not only the edited value.
			Map<String, Object> paramsMap = selfInfoModel.genBasicInfoRequestParams();

			paramsMap.putAll(selfInfoModel.genBankInfoRequestParams());

			paramsMap.put("viewName", getClass().getName());

			xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action?action=update"), paramsMap, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultM = gson.fromJson(jsonData, ResultModel.class);

					// Only code "200" counts as saved; any other code shows the server's content
					// text and keeps this screen open.
					if (resultM.getCode().equals("200")) {
						baseUtil.makeText(InputSingleTextActivity.this, Constant.SAVE_SUCCESS);
						// The nickname key is written from nickName whichever field was edited,
						// and selfHeaderUrl is reset to an empty string.
						baseUtil.setStringSharedPreferences(InputSingleTextActivity.this, "SYSTEM_INFORMATION_TEACHER", "nickname", nickName);// 更新StringSharedPreferences
						baseUtil.setStringSharedPreferences(InputSingleTextActivity.this, "SYSTEM_INFORMATION_TEACHER", "selfHeaderUrl", "");// 更新StringSharedPreferences
						// The chat display name falls back to the mobile number when the nickname
						// is empty.
						EMChatManager.getInstance().updateCurrentUserNick(TextUtils.isEmpty(nickName) ? mobile : nickName);
						// 更新老师信息
						baseUtil.setStringSharedPreferences(InputSingleTextActivity.this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", jsonString);

						Intent intent = new Intent(InputSingleTextActivity.this, TeacherInfoActivity.class);

						intent = addIntentExtras(intent);

						// -1 is RESULT_OK, telling the caller to read the returned profile extras.
						setResult(-1, intent);
						finish();
					} else {
						baseUtil.makeText(InputSingleTextActivity.this, resultM.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request keeps the screen open with the edited text, so saving can
					// be tried again.
					baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
				}
			});
		}

	}
}
