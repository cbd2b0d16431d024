/*
 * Collects free-text feedback and posts it as the "content" field to the suggestion save endpoint.
 * The screen closes once the server answers with code "200". onCreateImpl sets the layout and
 * injects the views and the btnOk click handler, which init and onClick rely on. init only sets
 * the title and makes the back button finish the activity.
 */
package com.galbebex.mobile.teacher.activity.me;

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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	public static float rating;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.etWords)
	private EditText etWords;

	@ViewInject(R.id.btnOk)
	private Button btnOk;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		// Must run after setContentView so the injected ids resolve against this layout.
		ViewUtils.inject(this); // 注入view和事件
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("意见反馈");
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedbackActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	public void operation() {

	}

	private void render(String jsonData) {}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@OnClick(R.id.btnOk)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// Appending "" turns the Editable into a String, so an empty box sends "" rather than
			// an object.
			paramsMap.put("content", etWords.getText() + "");

			xUtil.sendRequestByPost(this, XUtil.setMethod("/suggestion.action?action=save"),
					paramsMap, new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(
									(String) responseInfo.result,
									ResultModel.class);
							// The code is compared as a string. Any other value keeps the screen
							// open and shows the server's content text instead.
							if (resultModel.getCode().equals("200")) {
								baseUtil.makeText(FeedbackActivity.this, "提交成功");
								FeedbackActivity.this.finish();
							} else {
								baseUtil.makeText(FeedbackActivity.this,
										resultModel.getContent());
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure shows the shared network error message and logs
							// the library's message, leaving the typed text in place for another
							// try.
							baseUtil.makeText(FeedbackActivity.this,
									Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
			break;
		default:
			break;
		}
	}
	
}
