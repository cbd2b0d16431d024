/*
 * Lets the user write feedback for one course and posts it to the server. onCreateImpl reads the
 * course id from the launching intent, init sets the header title and back action, and the submit
 * button sends the course id and text to /feedback.action, then shows the server's reply and
 * closes the screen.
 */
package com.galbebex.mobile.teacher.activity.course;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明 教学反馈界面
 *
 */
public class CourseAppealActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView mHeader;// 自定义Header
	@ViewInject(R.id.btnOk)
	private Button btnOk;// 提交按钮
	@ViewInject(R.id.etWords)
	private EditText etWords;// 反馈内容
	public static float rating;// 评分值
	/**
	 * Taken from the "courseId" intent extra and sent unchanged with the feedback.
	 */
	private String courseId;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_appeal);
		ViewUtils.inject(this);
		courseId=this.getIntent().getStringExtra("courseId");
	}

	@Override
	public void init() {
		mHeader.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("教学反馈");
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
	}

	@Override
	public void operation() {

	}

	private void render(String jsonData) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({ R.id.btnOk })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// Empty text only shows a prompt; no request is made.
			if (StringUtils.isEmpty(etWords.getText().toString())){
				baseUtil.makeText(this, "请输入反馈");
			}else{
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("courseId", courseId);
				// Concatenating with "" turns the Editable into its String text.
				paramsMap.put("feedback", ""+etWords.getText() );
				xUtil.sendRequestByPost(this, XUtil.setMethod("/feedback.action"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						// Shows the server's content when it is non-null and non-empty, otherwise
						// a default success text; the screen closes either way.
						if (resultModel != null && resultModel.getContent() != null
								&& !resultModel.getContent().equals("")) {
							baseUtil.makeText(CourseAppealActivity.this, resultModel.getContent());
						} else {
							baseUtil.makeText(CourseAppealActivity.this, "反馈成功");
						}
						finish();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the screen stays open with the text still entered, so the
						// user can submit again.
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
