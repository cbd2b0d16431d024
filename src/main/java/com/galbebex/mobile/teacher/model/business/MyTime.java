/*
 * Groups MyPartTime entries under one int week. The constructor stores the given list itself, so
 * later changes to that list show through getMyPartTimeList.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.List;

public class MyTime {
	private int week;
	private List<MyPartTime> myPartTimeList;

	public MyTime(int week, List<MyPartTime> myPartTimeList) {
		super();
		this.week = week;
		this.myPartTimeList = myPartTimeList;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public List<MyPartTime> getMyPartTimeList() {
		return myPartTimeList;
	}

	public void setMyPartTimeList(List<MyPartTime> myPartTimeList) {
		this.myPartTimeList = myPartTimeList;
	}
}
