/*
 * Supplies the pool size for the week adapter and resets the shared selected date to today.
 * getWeekDays computes the seven day numbers of one week from ModelCalendarUtil's month length and
 * first weekday, wrapping numbers before 1 into the previous month and those past the end into the
 * next.
 */
package com.quarera.netacalendar.util;

import com.quarera.netacalendar.adapter.helper.CalendarAdapterHelper;

import java.util.Calendar;

/**
 * 周日历的日期：某月第几周的七天（周一至周日），以及周页面的个数
 */
public class DateManager {

	// 周日历同时保留的页面数，页面循环使用
	private int pageCount;

	public DateManager(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * 选中日期设为今天
	 */
	public void initDate() {
		Calendar today = Calendar.getInstance();
		// The month is 0-based, as in Calendar.MONTH.
		CalendarAdapterHelper.SEL_DATE = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
	}

	/**
	 * month 从 0 起，week 为本月第几周（ModelCalendarUtil.getWeekOfMonth）。
	 * 返回周一至周日的日子，不在本月的取上月或下月的日子，如 {28, 29, 30, 31, 1, 2, 3}
	 */
	public int[] getWeekDays(int year, int month, int week) {
		ModelCalendarUtil monthUtil = new ModelCalendarUtil(year, month);
		int days = monthUtil.getDays();
		// January minus one rolls back to December of the year before, through ModelCalendarUtil's
		// lenient set.
		int prevDays = new ModelCalendarUtil(year, month - 1).getDays();
		// 该周周一在本月的日子，可小于 1
		int monday = (week - 1) * 7 - monthUtil.getFirstDayWeek() + 2;
		int[] weekDays = new int[7];
		for (int i = 0; i < 7; i++) {
			int day = monday + i;
			// For a month starting on Wednesday (first weekday 3), week 1 gives monday = -1, so
			// after a 31-day month it yields {30,31,1,2,3,4,5}.
			weekDays[i] = day < 1 ? day + prevDays : (day > days ? day - days : day);
		}
		return weekDays;
	}
}
