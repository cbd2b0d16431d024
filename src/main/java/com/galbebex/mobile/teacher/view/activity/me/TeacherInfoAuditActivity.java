/*
 * Shows a teacher's audit status. A POST to the invite status endpoint returns the teacher's name,
 * mobile, city, subject, grade year, recommender and a numeric status. These fill the text fields
 * and set the step of a circular progress view. The back button closes the screen. The call button
 * opens a confirm dialog whose confirm action hands the customer-service number to the phone
 * dialer.
 */
package com.galbebex.mobile.teacher.view.activity.me;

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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.CircleProgress;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 教师信息审核状态
 */
public class TeacherInfoAuditActivity extends BaseActivity {
	/**
	 * Fields are bound by ViewUtils.inject from the ids in their annotations, so they stay null
	 * until onCreateImpl has run the injection.
	 */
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
	@ViewInject(R.id.btnCall)
	private TextView btnCall;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_info_audit_status);
		// Injection has to follow setContentView, since the annotated ids are looked up in the
		// layout just set; this call also wires the @OnClick handler below.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The only parameter sent is this screen's class name under viewName.
		paramsMap.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/invite.action?action=statusTeacher"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The result is cast to String, so this callback relies on the response
						// arriving as text.
						String jsonData = (String) responseInfo.result;

						Gson gson = new Gson();
						try {
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);

							// Only code "200" counts as success; any other code shows the server's
							// content message instead.
							if (resultModel.getCode().equals("200")) {
								// Gson turns the untyped datas object into a StringMap, and each
								// value is cast to String. A field sent as a JSON number would
								// arrive as a Double, so its cast throws into the catch below.
								StringMap datas = (StringMap) resultModel
										.getDatas();

								String realName = (String) datas.get("realName");
								String mobile = (String) datas.get("mobile");
								String city = (String) datas.get("city");
								String subject = (String) datas.get("subject");
								String year = (String) datas.get("year");
								String recommend = (String) datas.get("recommend");
								String status = (String) datas.get("status");

								tvTeacherName.setText(realName);
								tvMobile.setText(mobile);
								tvCity.setText(city);
								tvSubject.setText(subject);
								tvGrade.setText(year);
								tvRecommendPerson.setText(recommend);

								CircleProgress circleProgress = (CircleProgress) findViewById(R.id.circleProgress);
								// status is parsed as the progress step; for example, "2" gives
								// step 2. A missing or non-numeric status throws
								// NumberFormatException and lands in the catch.
								circleProgress.setStep(Integer
										.parseInt(status));
								// invalidate forces the progress view to redraw with the new step.
								circleProgress.invalidate();

							} else {
								baseUtil.makeText(
										TeacherInfoAuditActivity.this,
										resultModel.getContent());
							}
						} catch (Exception e) {
							// Any parse, cast or view error shows a generic data error and passes
							// the exception message to reportError.
							baseUtil.makeText(TeacherInfoAuditActivity.this,
									Constant.RESOVE_DATA_ERROR);
							// 上传错误信息
							BaseUtil.reportError(TeacherInfoAuditActivity.this,
									e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 当服务器没有返回数据时
						baseUtil.makeText(TeacherInfoAuditActivity.this,
								Constant.NETWORK_ERROR);
					}
				});
	}

	@Override
	public void operation() {

	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.btnBack, R.id.btnCall })
	public void click(View view) {
		switch (view.getId()) {
		// 返回按钮
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCall:

			String title = ResourceUtil.getStringByID(this,
					R.string.contact_custom_service);
			String content = ResourceUtil.getStringByID(this,
					R.string.call_alert_msg);

			final ConfirmDialog confirmDialog = new ConfirmDialog(this, title,
					content, "拨打", "返回");
			// With cancelable off, the dialog closes through the two callbacks below, and each of
			// them dismisses it.
			confirmDialog.setCancelable(false);

			confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

				@Override
				public void doConfirm() {
					confirmDialog.dismiss();
					String number = ResourceUtil.getStringByID(
							TeacherInfoAuditActivity.this,
							R.string.custom_service_phone);
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + number));
					startActivity(intent);

				}

				@Override
				public void doCancel() {
					confirmDialog.dismiss();
				}
			});

			confirmDialog.show();
			break;
		default:
			break;
		}
	}

}
