/*
 * Counts days from 1 January 1970 for a date with a zero-based month, turns a day index back into
 * a date through Calendar, and formats it. getTotal adds whole years, then whole months through
 * getDayOfMonth, then the day. getDayPosition subtracts one from that total, so index 0 is 1
 * January 1970 and the two conversions mirror each other.
 */
package com.quarera.netacalendar.adapter.helper;

import java.util.Calendar;

public class PanelAdapterHelper extends CalendarAdapterHelper {

	/**
     * 根据年 月 日 获取从1970年1月1日起的天数位置
     */
    public int getDayPosition(int byear, int bmonth,int bDay) {
        // getTotal takes one-based months, hence bmonth+1, and counts the first day as 1, hence
        // the minus one; 1 February 1970 gives 32-1=31.
        return getTotal(byear, bmonth+1, bDay)-1;
    }

	public int[] getDateByPosition(int position){
		Calendar cld = Calendar.getInstance();
		cld.set(1970, 0, 1);
		// add rolls the excess days into month and year, and the month read back is zero-based,
		// matching getDayPosition.
		cld.add(Calendar.DAY_OF_YEAR, position);
		int[] date = {cld.get(Calendar.YEAR),cld.get(Calendar.MONTH),cld.get(Calendar.DAY_OF_MONTH)};
		return date;
	}
	
	public String getDateStrByPosition(int position){
		int[] date = getDateByPosition(position);
		StringBuilder builder = new StringBuilder()
									.append(date[0]).append("年")
									.append(date[1]+1).append("月")
									.append(date[2]).append("日");
		return builder.toString();
	}
	
    /**
     * 判断是否闰年
     */
    public static boolean isNotPrimeYear(int year) {
        // True for Gregorian leap years: 2000 and 1972 yes, 1900 no.
        return year % 4 == 0 && (year % 400 == 0 || year % 100 != 0);
    }

    /**
     * 根据年 月 获取对应的月份 返回这个月份有多少天
     */
    public static int getDayOfMonth(int byear, int bmonth) {
        // Index 0 is a placeholder so months are one-based, and getTotal's month loop adds nothing
        // when it starts at 0.
        final int[] arr = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        return (bmonth == 2 && isNotPrimeYear(byear)) ? arr[bmonth] + 1
                : arr[bmonth];
    }

	public static int getTotal(int year, int month, int day) {
		int total = 0;
		for (int i = 1970; i < year; i++) {
			total += 365;
			if (isNotPrimeYear(i)) {
				total += 1;
			}
		}
		for (int i = 0; i < month; i++) {
			total += getDayOfMonth(year, i);
		}
		total = total + day;
		return total;
	}
}
