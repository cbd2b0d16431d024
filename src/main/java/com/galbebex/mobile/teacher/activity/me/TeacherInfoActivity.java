/*
 * Lets a teacher view and edit their profile, kept as a JSON string cached in shared preferences
 * under SYSTEM_INFORMATION_TEACHER / teacherInfo. init wires the header's back and save buttons,
 * then renderView fills the form from the cache and addListener attaches the toggle listeners.
 * Saving copies the form into a model built from the cached JSON and posts it to the update
 * action. On success it stores the nickname, updates the chat nickname and calls
 * reloadTeacherInfo, which refreshes the cache and finishes with RESULT_OK. The views must be
 * injected in onCreateImpl before init runs, since every step reads the injected fields.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.MainActivity;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.substance.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.ActionSheet;
import com.galbebex.mobile.teacher.view.HeaderHasOtherButtonView;

public class TeacherInfoActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;

	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;

	@ViewInject(R.id.etRealName)
	private EditText etRealName;

	@ViewInject(R.id.etNickName)
	private EditText etNickName;

	@ViewInject(R.id.etTeachingAge)
	private EditText etTeachingAge;

	@ViewInject(R.id.etMobile)
	private EditText etMobile;

	@ViewInject(R.id.etSummary)
	private EditText etSummary;

	@ViewInject(R.id.etTeachingFeatures)
	private EditText etTeachingFeatures;

	/**
	 * Although named like a toggle, this view only shows the sex label as text, and save turns
	 * that text, not a checked state, into the 0/1 sex code.
	 */
	@ViewInject(R.id.tbSex)
	private TextView tbSex;

	@ViewInject(R.id.tbRealName)
	private ToggleButton tbRealName;

	@ViewInject(R.id.tbRealPhoto)
	private ToggleButton tbRealPhoto;

	@ViewInject(R.id.rlSuccessCase)
	private RelativeLayout rlSuccessCase;

	/**
	 * Looked up by hand in init rather than injected, so it stays null until init runs.
	 */
	private RelativeLayout rlSex = null;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before injecting, because injection resolves each @ViewInject id
		// against the current content view.
		setContentView(R.layout.activity_teacher_info);
		ViewUtils.inject(this);
	}

	public void init() {
		rlSex = (RelativeLayout) findViewById(R.id.rlSex);

		// The header calls these three hooks so the activity can set the title text, the back
		// action and the extra right-hand button.
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						TeacherInfoActivity.this, R.string.teacher_info));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						TeacherInfoActivity.this.finish();
					}
				});
			}

			@Override
			public void otherButton(TextView btnOther) {
				// The extra header button becomes the save button; all saving starts from its
				// click.
				btnOther.setText("保存");
				btnOther.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String realName = etRealName.getText().toString();
						final String nickName = etNickName.getText().toString();
						String teachAge = etTeachingAge.getText().toString();
						String mobile = etMobile.getText().toString();
						String summary = etSummary.getText().toString();
						String trait = etTeachingFeatures.getText().toString();
						// Each toggle maps to 1 when checked and 0 otherwise, matching renderView,
						// which checks a toggle only when the stored value is 1.
						int nameHide = tbRealName.isChecked() == true ? 1 : 0;
						int picHide = tbRealPhoto.isChecked() == true ? 1 : 0;
						// Only the exact label set by the action sheet's second option gives 1;
						// any other text, including the first option's label, gives 0, so choosing
						// index 1 in showSexActionSheet saves sex = 1.
						int sex = tbSex.getText().equals("女") ? 1 : 0;
						// Real name, nickname, teaching age, summary and trait must all be
						// non-empty; mobile is not checked, so it may be saved blank.
						if (!StringUtils.isEmpty(realName)
								&& !StringUtils.isEmpty(nickName)
								&& !StringUtils.isEmpty(teachAge)
								&& !StringUtils.isEmpty(summary)
								&& !StringUtils.isEmpty(trait)) {
							String teacherInfoJson = baseUtil
									.getStringSharedPreferences(
											TeacherInfoActivity.this,
											"SYSTEM_INFORMATION_TEACHER",
											"teacherInfo", null);
							// With no cached profile the save does nothing and shows no message,
							// because the model is built only by updating the cached one, which
							// keeps the fields this form does not show.
							if (!StringUtils.isEmpty(teacherInfoJson)) {
								TeacherSelfInfoModel model = new TeacherSelfInfoModel(
										teacherInfoJson).getModel();
								model.setRealName(realName);
								model.setNickName(nickName);
								model.setTeachAge(teachAge);
								model.setMobile(mobile);
								model.setSummary(summary);
								model.setTrait(trait);
								model.setPicHide(picHide);
								model.setNameHide(nameHide);
								model.setSex(sex);
								// The full updated JSON is captured before the request so
								// reloadTeacherInfo can cache it if fetching the fresh profile
								// fails.
								final String jsonString = model.getJsonString();

								xUtil.sendRequestByPost(
										TeacherInfoActivity.this,
										XUtil.setMethod("/info.action?action=update"),
										model.genBasicInfoRequestParams(),
										new XUtil.PostCallbackIA() {

											@Override
											public <T> void onSuccess(
													ResponseInfo<T> responseInfo) {
												// The result is cast to String, so the request must
												// deliver a text body; code "200" is the only
												// success case, any other code shows the server's
												// content message.
												String jsonData = (String) responseInfo.result;
												Gson gson = new Gson();
												ResultModel resultModel = gson
														.fromJson(jsonData,
																ResultModel.class);
												if (resultModel.getCode()
														.equals("200")) {
													baseUtil.makeText(
															TeacherInfoActivity.this,
															Constant.SAVE_SUCCESS);
													// The nickname is stored separately under
													// selfNickname and pushed to the chat SDK only after
													// the server accepts the update.
													baseUtil.setStringSharedPreferences(
															TeacherInfoActivity.this,
															"SYSTEM_INFORMATION_TEACHER",
															"selfNickname",
															nickName);
													// change the chat nickname
													EMChatManager.getInstance()
															.updateCurrentUserNick(
																	nickName);

													// reloadTeacherInfo finishes the activity, so a
													// successful save always ends this screen.
													reloadTeacherInfo(jsonString);
												} else {
													baseUtil.makeText(
															TeacherInfoActivity.this,
															resultModel
																	.getContent());
												}

											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												baseUtil.makeText(
														getApplication(),
														Constant.NETWORK_ERROR);
											}

										});
							}
						} else {
							baseUtil.makeText(TeacherInfoActivity.this,
									Constant.FIELD_BLANK);
						}

					}
				});
			}
		});
		// renderView must run after rlSex is looked up above, since it may set rlSex's click
		// listener.
		renderView();
		addListener();
	}

	/**
	 * Render the view
	 */

	private void renderView() {
		// Same cache entry the save path reads and reloadTeacherInfo writes; if it is empty, every
		// field keeps its layout default and the sex row gets no listener.
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(
					teacherInfoJson).getModel();

			final String realName = teacherInfo.getRealName();
			String nickName = teacherInfo.getNickName();
			String teachingAge = teacherInfo.getTeachAge();
			String mobile = teacherInfo.getMobile();
			String summary = teacherInfo.getSummary();
			String teachingFeatures = teacherInfo.getTrait();
			String headerPicture = teacherInfo.getPic();

			boolean hideRealName = teacherInfo.getNameHide() == 1 ? true
					: false;
			boolean hidePhoto = teacherInfo.getPicHide() == 1 ? true : false;
			// A status of 1 marks an identified teacher, whose sex can then no longer be changed
			// here.
			boolean isIdentify = teacherInfo.getStatus() == 1 ? true : false;

			etRealName.setText(realName);
			etNickName.setText(nickName);
			etTeachingAge.setText(teachingAge);
			etMobile.setText(mobile);
			etSummary.setText(summary);
			etTeachingFeatures.setText(teachingFeatures);
			tbRealName.setChecked(hideRealName);
			tbRealPhoto.setChecked(hidePhoto);
			tbSex.setText(teacherInfo.getSex() == 1 ? "女" : "男");
			// Only teachers whose status is not 1 get a click listener on the sex row; otherwise
			// the row does nothing and save sends back whatever sex renderView displayed.
			if (!isIdentify) {
				rlSex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The action sheet theme is applied just before the sheet is built so the
						// sheet picks up that style.
						setTheme(R.style.ActionSheetStyleIOS7);
						showSexActionSheet();
					}
				});
			}

			// The sex code is passed to displayImage along with the picture; with no picture URL
			// the image view keeps its layout default.
			if (!StringUtils.isEmpty(headerPicture)) {
				xUtil.displayImage(TeacherInfoActivity.this, ivHeader,
						headerPicture, teacherInfo.getSex(), 1);
			}
		}

	}

	private void addListener() {
		// Both listeners are empty; the toggle states are read only when save is pressed.
		tbRealName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		tbRealPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

	}

	@Override
	public void operation() {

	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog left by the requests, then drops the view references before
		// teardown.
		xUtil.dimissLoadingDialog();
		header = null;
		etRealName = null;
		etNickName = null;
		etTeachingAge = null;
		etMobile = null;
		etSummary = null;
		etTeachingFeatures = null;
		tbSex = null;
		tbRealName = null;
		tbRealPhoto = null;
		rlSuccessCase = null;

		System.gc();
		super.onDestroy();
	}

	/**
	 * rlSuccessCase is the only id this handler receives; it opens the success case list.
	 */
	@OnClick(R.id.rlSuccessCase)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rlSuccessCase: {
			Intent intent = new Intent(this, SuccessCaseListActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * Picks the sex through a two-option sheet: index 0 sets the first label, index 1 the second,
	 * and cancel or an outside touch leaves tbSex unchanged. Nothing is sent until the header save
	 * button is pressed.
	 */
	public void showSexActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("男", "女")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						if (index == 0) {
							tbSex.setText("男");
						} else if (index == 1) {
							tbSex.setText("女");
						}
					}

					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
	}

	/**
	 * Refreshes the cached profile after a successful update. On code "200" the server's datas map
	 * is re-serialized with Gson and cached. On another code the server message is shown and the
	 * locally built jsonString is cached instead, and on a network failure jsonString is cached
	 * with no message. Every path then sets RESULT_OK and finishes, so the caller is told to
	 * refresh even when the fetch failed.
	 */
	private void reloadTeacherInfo(final String jsonString) {
		xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action?action=info"), null,
				new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// The cast takes datas as a map; toJson turns it back into the JSON
							// string form the teacherInfo cache holds.
							@SuppressWarnings("unchecked")
							StringMap<String> datas = (StringMap<String>) resultModel
									.getDatas();
							String datasJson = gson.toJson(datas);
							baseUtil.setStringSharedPreferences(TeacherInfoActivity.this, "SYSTEM_INFORMATION_TEACHER",
									"teacherInfo", datasJson);
						}else{
							baseUtil.makeText(TeacherInfoActivity.this, resultModel.getContent());
							baseUtil.setStringSharedPreferences(TeacherInfoActivity.this, "SYSTEM_INFORMATION_TEACHER",
									"teacherInfo", jsonString);
						}
						Intent intent = new Intent(TeacherInfoActivity.this,
								MainActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.setStringSharedPreferences(TeacherInfoActivity.this, "SYSTEM_INFORMATION_TEACHER",
								"teacherInfo", jsonString);
						Intent intent = new Intent(TeacherInfoActivity.this,
								MainActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

}
