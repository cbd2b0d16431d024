/*
 * Holds one WeekView event: an id, a name, start and end Calendars, and a fill color that stays 0
 * until setColor is called. The Calendars are stored as given, so changing them later moves the
 * event on the next draw.
 */
package com.galbebex.mobile.teacher.widget.weekview;

import java.util.Calendar;

/**
 * 周视图中的一个事件：名称、起止时间与颜色
 */
public class WeekViewEvent {

	private long id;
	private String name;
	private Calendar startTime;
	private Calendar endTime;
	private int color;

	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		this.id = id;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
