/*
 * Status view built in code with a spinner above a message; restart shows it and updateLoading
 * reports the result.
 */
package com.galbebex.mobile.teacher.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * 请求加载中的提示：转圈和文字，结束时显示成功或失败
 */
public class RequestLoading extends LinearLayout {

	private ProgressBar progressBar;
	private TextView tvMessage;

	public RequestLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		tvMessage = new TextView(context);
		addView(progressBar);
		addView(tvMessage);
	}

	/**
	 * 重新开始加载
	 */
	public void restart(boolean isLoading) {
		progressBar.setVisibility(isLoading ? VISIBLE : GONE);
		// With false, the spinner hides and the empty text shows.
		tvMessage.setText(isLoading ? R.string.loading : R.string.empty);
		setVisibility(VISIBLE);
	}

	/**
	 * 加载结束，显示结果
	 */
	public void updateLoading(boolean isSuccess) {
		progressBar.setVisibility(GONE);
		// Leaves the view visible; hiding it is up to the caller.
		tvMessage.setText(isSuccess ? R.string.loading_success : R.string.loading_failure);
	}
}
