/*
 * Collects a written teaching feedback for the course whose id arrives in the intent and posts it
 * to the feedback action. onCreateImpl reads the id once and init sets up the header, but nothing
 * is sent until the OK button is tapped with non-empty text. On a response, a toast shows the
 * server content or a default success text and the screen closes. On failure, it shows the network
 * error message, logs it and stays open so the user can retry.
 */
package com.galbebex.mobile.teacher.view.activity.course;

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
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 教学反馈
 */
public class CourseAppealActivity extends BaseActivity {

	public static float rating;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.btnOk)
	private Button btnOk;

	private String courseId;

	@ViewInject(R.id.etWords)
	private EmojiEditText etWords;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_appeal);
		ViewUtils.inject(this);

		courseId = getIntent().getStringExtra("courseId");
	}

	@Override
	public void init() {
		// header callback
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("教学反馈");
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CourseAppealActivity.this.finish();
					}
				});

			}
		});

	}

	private void render(String jsonData) {

	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({ R.id.btnOk })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// Empty text is rejected with a prompt and nothing is sent. Whitespace-only text is
			// not rejected here.
			if (StringUtils.isEmpty(etWords.getText().toString())) {
				baseUtil.makeText(this, "请输入反馈");
			} else {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("courseId", courseId);
				// Concatenating with "" turns the editor's Editable text into a plain String for
				// the request map.
				paramsMap.put("feedback", "" + etWords.getText());
				// The screen's class name is sent alongside the course id and text.
				paramsMap.put("viewName", this.getClass().getName());
				xUtil.sendRequestByPost(this,
						XUtil.setMethod("/feedback.action"), paramsMap,
						new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result,
										ResultModel.class);
								// A non-empty content from the server is shown in place of the
								// default success text. A missing body or content shows the default.
								if (resultModel != null && resultModel.getContent() != null
										&& !resultModel.getContent().equals("")) {
									baseUtil.makeText(CourseAppealActivity.this, resultModel.getContent());
								} else {
									baseUtil.makeText(CourseAppealActivity.this, "反馈成功");
								}
								
								// Any response that reaches onSuccess closes the screen; the
								// result code is not checked first.
								CourseAppealActivity.this.finish();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// The user sees the generic network error constant, while the
								// library's message goes only to the info log.
								baseUtil.makeText(CourseAppealActivity.this, Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
			break;

		default:
			break;
		}
	}

}
