/*
 * Scroller that applies one fixed page-turn duration and is put into a ViewPager by reflection.
 */
package com.galbebex.mobile.teacher.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.lang.reflect.Field;

/**
 * ViewPager 翻页的滚动器：翻页用时由 setScrollDuration 决定（0 为立即翻页）
 */
public class ViewPagerScroller extends Scroller {

	private Context context;
	private int scrollDuration = 500;

	public ViewPagerScroller(Context context) {
		super(context);
		this.context = context;
	}

	public void setScrollDuration(int scrollDuration) {
		this.scrollDuration = scrollDuration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration ViewPager asks for is ignored; every scroll uses scrollDuration, which is
		// 500 ms unless changed.
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	/**
	 * 用反射把 ViewPager 自带的滚动器换成本滚动器
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// Replaces the private mScroller field. On failure the error is reported and the pager
			// keeps its own scroller.
			field.set(viewPager, this);
		} catch (Exception e) {
			BaseUtil.reportError(context, e.getMessage());
		}
	}
}
