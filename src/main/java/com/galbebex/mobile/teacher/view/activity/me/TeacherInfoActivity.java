/*
 * Shows the teacher's profile from the JSON cached under "teacherInfo" and lets the user edit the
 * nickname, contact, self description and teaching features in separate input screens. The user
 * can also toggle whether the real name is hidden. The profile values are held in fields:
 * addIntentExtras sends all of them to an editor, and getIntentExtras reads all of them back from
 * the editor's result. Toggling the real-name switch calls save, which rebuilds the model from the
 * cached JSON, changes only the hide flag and posts it to "/info.action?action=update". On code
 * "200", save updates the stored nickname, chat nickname and cached JSON.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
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
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.Map;

public class TeacherInfoActivity extends BaseActivity {

	/**
	 * These codes only need to be distinct; onActivityResult uses them to decide which view to
	 * refresh.
	 */
	private static final int REQUEST_SELF_DESCRIPTION = 1;
	private static final int REQUEST_TEACHING_FEATURE = 2;
	private static final int REQUEST_NICK_NAME = 3;
	private static final int REQUEST_CONTACT_WAY = 4;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	@ViewInject(R.id.tvRealName)
	private TextView tvRealName;
	@ViewInject(R.id.tbRealName)
	private ToggleButton tbRealName;
	@ViewInject(R.id.tvNickName)
	private TextView tvNickName;
	@ViewInject(R.id.tvSex)
	private TextView tvSex;
	@ViewInject(R.id.tvTeachingAge)
	private TextView tvTeachingAge;
	@ViewInject(R.id.tvMobile)
	private TextView tvMobile;

	/**
	 * A value of 1 means the real name is hidden and 0 means it is shown, matching the toggle's
	 * checked state.
	 */
	private int isHideRealName;
	/**
	 * A value of 1 displays 女 and any other value displays 男.
	 */
	private int sex;
	private String mobile;
	private String realName;
	private String nickName;
	private String teachingAge;
	private String selfDescription;
	private String teachingFeatures;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_info);
		// The layout is set before injection so the @ViewInject ids resolve.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// ***HEADER START***
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				// set title here
				tvTitle.setText(ResourceUtil.getStringByID(
						TeacherInfoActivity.this, R.string.title_user_profile));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TeacherInfoActivity.this.finish();
					}
				}));

			}
		});
		// ***HEADER END***

		renderView();
		// The listener is attached after renderView. The setChecked call in renderView therefore
		// does not trigger save.
		addListener();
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
		super.onDestroy();
	}

	@OnClick({ R.id.rlNickName, R.id.rlMobile, R.id.rlSelfDescription,
			R.id.rlTeachingFeatures, R.id.rlSuccessCase })
	public void click(View v) {
		Intent intent;
		switch (v.getId()) {
		// 昵称
		case R.id.rlNickName:
			intent = new Intent(this, InputSingleTextActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.nick_name));
			intent.putExtra("otherButtonText", getResources()
					.getString(R.string.save));

			// Every profile field is attached, so each editor receives the full profile and not
			// just the value being edited.
			intent = addIntentExtras(intent);

			startActivityForResult(intent, REQUEST_NICK_NAME);
			break;
		// 电话
		case R.id.rlMobile:
			intent = new Intent(this, InputSingleTextActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.contact_way));
			intent.putExtra("otherButtonText", getResources()
					.getString(R.string.save));

			intent = addIntentExtras(intent);

			startActivityForResult(intent, REQUEST_CONTACT_WAY);
			break;
		// 个人简介
		case R.id.rlSelfDescription:

			intent = new Intent(this, InputMultiTextActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.self_description));
			intent.putExtra("otherButtonText", getResources()
					.getString(R.string.save));

			intent = addIntentExtras(intent);

			startActivityForResult(intent, REQUEST_SELF_DESCRIPTION);
			break;
		// 成功案例
		case R.id.rlSuccessCase:
			// Success cases are opened without a request code, so no result comes back here.
			intent = new Intent(this, SuccessCaseListActivity.class);
			startActivity(intent);
			break;
		// 教学特色
		case R.id.rlTeachingFeatures:
			intent = new Intent(this, InputMultiTextActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.teachingFeatures));
			intent.putExtra("otherButtonText", getResources()
					.getString(R.string.save));

			intent = addIntentExtras(intent);

			startActivityForResult(intent, REQUEST_TEACHING_FEATURE);
			break;
		}
	}

	private void renderView() {

		// With a null or empty cache, the views keep their layout text and the fields stay null or
		// 0.
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);

		if (!StringUtils.isEmpty(teacherInfoJson)) {
			TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(
					teacherInfoJson).getModel();

			realName = teacherInfo.getRealName();
			isHideRealName = teacherInfo.getNameHide();
			nickName = teacherInfo.getNickName();
			sex = teacherInfo.getSex();
			teachingAge = teacherInfo.getTeachAge();
			selfDescription = teacherInfo.getSummary();
			teachingFeatures = teacherInfo.getTrait();
			mobile = teacherInfo.getMobile();
			String headerPicture = teacherInfo.getPic();

			tvRealName.setText(realName);
			tvNickName.setText(nickName);
			tvTeachingAge.setText(teachingAge);
			tvMobile.setText(mobile);

			// 是否隐藏真实姓名
			tbRealName.setChecked(isHideRealName == 1);
			// 性别
			tvSex.setText(sex == 1 ? "女" : "男");

			// The avatar loads only when a picture URL exists; the sex value and the constant 1
			// are passed through to displayImage.
			if (!StringUtils.isEmpty(headerPicture)) {
				xUtil.displayImage(this, ivHeader, headerPicture,
						teacherInfo.getSex(), 1);
			}

		}
	}

	private void addListener() {
		tbRealName
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each change is saved immediately: checking the switch sets 1 and posts
						// at once, and unchecking sets 0 and posts again.
						isHideRealName = isChecked ? 1 : 0;
						save();
					}
				});
	}

	/**
	 * 设定IntentExtras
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
	 * 取得IntentExtras
	 */
	private void getIntentExtras(Intent data) {
		// A missing extra reads as null for strings and 0 for ints and overwrites the field, so
		// editors must return every key they received.
		realName = data.getStringExtra("realName");
		isHideRealName = data.getIntExtra("isHideRealName", 0);
		nickName = data.getStringExtra("nickName");
		sex = data.getIntExtra("sex", 0);
		mobile = data.getStringExtra("mobile");
		teachingAge = data.getStringExtra("teachingAge");
		selfDescription = data.getStringExtra("selfDescription");
		teachingFeatures = data.getStringExtra("teachingFeatures");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// response to callback
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// This screen's own result is set to OK whenever any editor returns OK, so its caller
			// can tell the profile changed.
			setResult(RESULT_OK);
			getIntentExtras(data);

			// Only the nickname and contact views are refreshed here; the description and features
			// fields are updated but have no view changed on this screen.
			switch (requestCode) {
			case REQUEST_NICK_NAME:
				tvNickName.setText(nickName);
				break;
			case REQUEST_CONTACT_WAY:
				tvMobile.setText(mobile);
				break;
			case REQUEST_SELF_DESCRIPTION:
				break;
			case REQUEST_TEACHING_FEATURE:
				break;
			}

		}
	}

	public void save() {
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);

		// Without cached JSON, save does nothing, and the toggle change stays local to this
		// screen.
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			Gson gson = new Gson();
			TeacherSelfInfoModel model = gson.fromJson(teacherInfoJson,
					TeacherSelfInfoModel.class);

			// Only the hide flag is taken from the current fields; every other posted value comes
			// from the cached JSON.
			model.setNameHide(isHideRealName);

			// The JSON string is taken after setNameHide, so the copy stored on success includes
			// the new flag.
			final String jsonString = model.getJsonString();
			Map paramsMap = model.genBasicInfoRequestParams();
			// Basic and bank parameters are merged, and a key present in both takes the bank value
			// because putAll overwrites.
			paramsMap.putAll(model.genBankInfoRequestParams());

			paramsMap.put("viewName", this.getClass().getName());
			xUtil.sendRequestByPost(TeacherInfoActivity.this,
					XUtil.setMethod("/info.action?action=update"), paramsMap,
					new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							// 判断是否操作成功
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);

							// The code is compared as the string "200"; any other code shows the
							// server's content as a toast.
							if (resultModel.getCode().equals("200")) {
								// 保存昵称
								baseUtil.setStringSharedPreferences(
										TeacherInfoActivity.this,
										"SYSTEM_INFORMATION_TEACHER",
										"nickname", nickName);
								// 清除头像url
								baseUtil.setStringSharedPreferences(
										TeacherInfoActivity.this,
										"SYSTEM_INFORMATION_TEACHER",
										"selfHeaderUrl", "");
								// 修改环信昵称
								EMChatManager.getInstance().updateCurrentUserNick(
										TextUtils.isEmpty(nickName) ? mobile : nickName);
								
								// 保存用户信息到手机
								baseUtil.setStringSharedPreferences(TeacherInfoActivity.this, 
										"SYSTEM_INFORMATION_TEACHER", 
										"teacherInfo", jsonString);
							} else {
								baseUtil.makeText(TeacherInfoActivity.this,
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure shows the shared NETWORK_ERROR text using the
							// application context.
							baseUtil.makeText(getApplication(),
									Constant.NETWORK_ERROR);
						}
					});
		}
	}

}
