/*
 * Holds one time span as start and end strings fixed at construction; neither their format nor
 * their order is checked.
 */
package com.galbebex.mobile.teacher.model.business;

/**
 * 一个时间段，起止时间为 "yyyy-MM-dd HH:mm"
 */
public class PartTime {
	private String startTime;
	private String endTime;

	public PartTime(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
