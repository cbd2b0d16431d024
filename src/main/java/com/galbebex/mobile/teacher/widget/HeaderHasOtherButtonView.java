package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * Header with a back button, a title and one extra button, all configured by the caller through
 * a callback.
 */
public class HeaderHasOtherButtonView extends LinearLayout {

	// 标题
	private TextView tvTitle;

	// 返回按钮
	private LinearLayout btnBack;

	// 其他按钮
	private TextView btnOther;

	public HeaderHasOtherButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.header_has_other_button, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
		btnOther = (TextView) view.findViewById(R.id.btnOther);
	}

	/**
	 * 赋值
	 * @param callback
	 */
	public void setCallback(HeaderCallback callback) {
		// Runs the callback once, right away, with the header views. The callback must not be
		// null, and later changes need another call.
		callback.setTitle(tvTitle);
		callback.goBack(btnBack);
		callback.otherButton(btnOther);
	}

	// 定义一个回调接口
	public interface HeaderCallback {
		public void setTitle(TextView tvTitle);
		public void goBack(LinearLayout btnBack);
		public void otherButton(TextView btnOther);
	}
}
