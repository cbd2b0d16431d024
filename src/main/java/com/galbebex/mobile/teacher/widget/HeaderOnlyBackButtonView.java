package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * Header with a title and a back button, both configured by the caller through a callback.
 */
public class HeaderOnlyBackButtonView extends LinearLayout {

	// 标题
	private TextView tvTitle;

	// 返回按钮
	private LinearLayout btnBack;

	public HeaderOnlyBackButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.header_only_back_button, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
	}

	/**
	 * 赋值
	 * @param callback
	 */
	public void setCallback(HeaderCallback callback) {
		// Runs the callback once, right away. The callback must not be null, and it configures the
		// title and back views itself.
		callback.setTitle(tvTitle);
		callback.goBack(btnBack);
	}

	// 定义一个回调接口
	public interface HeaderCallback {
		public void setTitle(TextView tvTitle);
		public void goBack(LinearLayout btnBack);
	}
}
