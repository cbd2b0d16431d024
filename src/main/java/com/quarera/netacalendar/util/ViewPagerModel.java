/*
 * Pairs a pager position with its page view; WeekCalendarAdapter creates one in setPrimaryItem and
 * exposes it as the current page.
 */
package com.quarera.netacalendar.util;

import android.view.ViewGroup;

/**
 * ViewPager 的一页：位置与页面
 */
public class ViewPagerModel {

	private int position;
	private ViewGroup viewGroup;

	public ViewPagerModel(int position, ViewGroup viewGroup) {
		this.position = position;
		this.viewGroup = viewGroup;
	}

	public int getPosition() {
		return position;
	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}
}
