/*
 * A ViewPager subclass that adds only the two standard constructors and no paging behaviour of its
 * own.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页面各页签的 ViewPager，点击页签和左右滑动都可切换
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
