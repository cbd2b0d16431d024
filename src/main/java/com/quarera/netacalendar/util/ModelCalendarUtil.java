/*
 * Wraps a Calendar fixed at day 1 of the given month, leniently rolling out-of-range months into
 * the neighboring years. From it, it derives the month's length, the weekday of a day, and
 * Monday-first week numbers.
 */
package com.quarera.netacalendar.util;

import java.util.Calendar;

/**
 * 某年某月（月份从 0 起）的天数与星期
 */
public class ModelCalendarUtil {

	private final Calendar calendar = Calendar.getInstance();

	public ModelCalendarUtil(int year, int month) {
		// Clearing zeroes the time fields before the date is set.
		calendar.clear();
		// 月份超出 0-11 时顺延到上一年或下一年
		calendar.set(year, month, 1);
	}

	/**
	 * 本月天数
	 */
	public int getDays() {
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 本月某天是星期几：星期日为 1，星期六为 7（同 Calendar.DAY_OF_WEEK）
	 */
	public int getDayWeek(int day) {
		// A clone, so the base Calendar stays on day 1.
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 本月 1 日是一周中的第几天：周一为 1，周日为 7
	 */
	public int getFirstDayWeek() {
		// Sunday (1) gives 6%7+1=7; Monday (2) gives 0+1=1.
		return (getDayWeek(1) + 5) % 7 + 1;
	}

	/**
	 * 本月某天在本月第几周（周一起，1 日所在的周为第 1 周）
	 */
	public int getWeekOfMonth(int day) {
		// With the 1st on Wednesday (3): day 1 gives (1+1)/7+1=1; day 6, a Monday, gives 7/7+1=2.
		return (day + getFirstDayWeek() - 2) / 7 + 1;
	}
}
