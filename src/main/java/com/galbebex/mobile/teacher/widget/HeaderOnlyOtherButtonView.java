/*
 * A header bar that inflates a title and one extra button. When the caller sets a callback, it
 * hands both views to it, so the caller sets their text and click handling.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

public class HeaderOnlyOtherButtonView extends LinearLayout {

	private Context mContext;
	
	// 赋值
	private HeaderCallback callback;
	
	// 标题
	private TextView tvTitle;
	
	// 其他按钮
	private TextView btnOther;
	
	public HeaderOnlyOtherButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public HeaderOnlyOtherButtonView(Context context) {
		super(context);
		this.init(context);
	}
	
	private void init(Context context) {
		this.mContext = context;
		new BaseUtil();
		
		LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.header_only_other_button, this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        btnOther = (TextView) view.findViewById(R.id.btnOther);
	}
	
	/**
	 * 赋值
	 * @param callback
	 */
	public void setCallback(HeaderCallback callback) {
		this.callback = callback;
		// The callback must not be null, because it is called at once. Both views exist from
		// construction, so this can run any time after that, and each call hands them over again.
		callback.setTitle(tvTitle);
		callback.otherButton(btnOther);
	}
	
	// 定义一个回调接口
	public interface HeaderCallback {
		public void setTitle(TextView tvTitle);
		/**
		 * Receives the extra button, which is a TextView, to set its text and click listener.
		 */
		public void otherButton(TextView btnOther);
	}
}
