/*
 * Converts between a year with a zero-based month and a month index counted from January of
 * STARTYEAR, and formats an index as a year-month label.
 */
package com.quarera.netacalendar.adapter.helper;

public class MonthCalendarAdapterHelper extends CalendarAdapterHelper {

	public int getMonthPosition(int byear, int bmonth){
		// For example, 1971 with month 2 gives 14, and 14 maps back to {1971, 2}, which is shown
		// as 1971年3月.
		return (byear-STARTYEAR)*12+(bmonth);
	}
	
	public int[] getDateByPosition(int position){
		int addYear = position / 12;
		int addMonth = position % 12;
		int[] date = {STARTYEAR+addYear,addMonth};
		return date;
	}
	
	public String getDateStrByPosition(int position){
		int[] date = getDateByPosition(position);
		StringBuilder builder = new StringBuilder()
									.append(date[0]).append("年")
									.append(date[1]+1).append("月");
		return builder.toString();
	}
	
}
