/*
 * A ScrollView that first hands each touch event to the Activity given to setNeed, ignoring that
 * Activity's result, and then scrolls as usual; without an Activity it acts as a plain ScrollView.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 课程表的纵向滚动容器：滚动时把触摸事件也交给 setNeed 给出的页面，由页面处理左右翻周和点选时段
 */
public class MyScrollView extends ScrollView {

	private Activity activity;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeed(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (activity != null) {
			activity.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
}
