/*
 * Converts a date to a week index counted from the week holding 1 January of STARTYEAR, and
 * converts an index back to year, zero-based month and week of month. DateUtil supplies year
 * lengths and leap years. ModelCalendarUtil supplies month lengths and weekdays.
 */
package com.quarera.netacalendar.adapter.helper;

import com.quarera.netacalendar.util.DateUtil;
import com.quarera.netacalendar.util.ModelCalendarUtil;

public class WeekCalendarAdapterHelper extends CalendarAdapterHelper {

	public int getWeekPosition(int byear, int bmonth,int bDay){
		// Starts at 365 per whole year, then adds leap days, earlier months and bDay, so 1 January
		// of STARTYEAR counts as 1.
		int count = (byear-STARTYEAR)*365;
		//闰年数加一天
		for ( int i = STARTYEAR; i < byear; i++) {
			if(DateUtil.isLeepYear(i)){
				count++;
	        }
		}
		//获取第一天是星期几
		ModelCalendarUtil mCalUtil = new ModelCalendarUtil(STARTYEAR,0);
		int sDayWeek = mCalUtil.getFirstDayWeek();
		
		//本月之前月份数
		for (int i = 0; i < bmonth; i++) {
			ModelCalendarUtil mcalUtil2 = new ModelCalendarUtil(byear,i);
			count += mcalUtil2.getDays();
        }
		
		count += bDay;
		
		//本月星期 数 星期日是第一天
		ModelCalendarUtil mCalUtil2 = new ModelCalendarUtil(byear,bmonth);
		int dayWeek = mCalUtil2.getDayWeek(bDay);
		if(dayWeek == 1){
			dayWeek = 7;
		}else{
			dayWeek = dayWeek - 1;
		}
		//日期 + 最后一天剩余天数 + 起始天数 / 7 - 1 
		return (count + (7 - dayWeek + sDayWeek))/7 - 1;//起始日期为第一周
	}
	
	public int[] getDateByPosition(int position){
		ModelCalendarUtil mCalUtil = new ModelCalendarUtil(STARTYEAR,0);
		//起始日期
		int sDayWeek = mCalUtil.getFirstDayWeek();
		//第一周7天加上起始日期
		int count = position * 7 + 8 - sDayWeek;
		int addYear = 0;
		while(count > DateUtil.getDaysInYear(STARTYEAR + addYear)){
			count -= DateUtil.getDaysInYear(STARTYEAR + addYear);
			addYear ++;
		}
		int addMonth = 0 ;
		ModelCalendarUtil monthUtil = new ModelCalendarUtil(STARTYEAR + addYear, 0);
		while(count > monthUtil.getDays()){
			count -=monthUtil.getDays();
			addMonth ++;
			monthUtil = new ModelCalendarUtil(STARTYEAR + addYear, addMonth);
		}
		ModelCalendarUtil mTmpUtil = new ModelCalendarUtil(STARTYEAR + addYear, addMonth);
		int month_week = mTmpUtil.getWeekOfMonth(count);
		
		int[] date = {STARTYEAR+addYear,addMonth,month_week};
		return date;
	}
	
	public String getDateStrByPosition(int position){
		int[] date = getDateByPosition(position);
		StringBuilder builder = new StringBuilder()
									.append(date[0]).append("年")
									.append((date[1]+1)).append("月")
									.append("第").append(date[2]).append("周");
		return builder.toString();
	}
}
