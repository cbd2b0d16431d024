/*
 * A header bar that inflates only a title and hands that TextView to the caller's callback, so the
 * caller sets the title.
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

public class HeaderOnlyTitleView extends LinearLayout {

	private Context mContext;
	
	// 赋值
	private HeaderCallback callback;
	
	// 标题
	private TextView tvTitle;
	
	public HeaderOnlyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public HeaderOnlyTitleView(Context context) {
		super(context);
		this.init(context);
	}
	
	private void init(final Context context) {
		this.mContext = context;
		new BaseUtil();
		
		LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.header_only_title, this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	}
	
	/**
	 * 赋值
	 * @param callback
	 */
	public void setCallback(HeaderCallback callback) {
		this.callback = callback;
		// The callback must not be null, because it is called at once. The title view exists from
		// construction, so any later call can set it.
		callback.setTitle(tvTitle);
	}
	
	// 定义一个回调接口
	public interface HeaderCallback {
		public void setTitle(TextView tvTitle);
	}
}
