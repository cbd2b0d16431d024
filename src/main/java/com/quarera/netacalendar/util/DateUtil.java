/*
 * Year-length helpers, plus the total week count the week pager uses as its page count.
 */
package com.quarera.netacalendar.util;

import java.util.GregorianCalendar;

/**
 * 日历的日期计算：闰年、一年的天数、一段年份有多少周（周一为一周的第一天）
 */
public class DateUtil {

	public static boolean isLeepYear(int year) {
		// Uses GregorianCalendar's leap-year rule for the given year.
		return new GregorianCalendar().isLeapYear(year);
	}

	public static int getDaysInYear(int year) {
		return isLeepYear(year) ? 366 : 365;
	}

	/**
	 * 从 startYear 1 月 1 日所在的周到 endYear 12 月 31 日所在的周，共多少周
	 */
	public static int getWeekOfYears(int startYear, int endYear) {
		// Starts with the blank cells before January 1 in a Monday-first week: a Wednesday start
		// adds 2.
		int days = new ModelCalendarUtil(startYear, 0).getFirstDayWeek() - 1;
		for (int year = startYear; year <= endYear; year++) {
			days += getDaysInYear(year);
		}
		// Rounds up to whole weeks: 2+366=368 days gives 53 weeks.
		return (days + 6) / 7;
	}
}
