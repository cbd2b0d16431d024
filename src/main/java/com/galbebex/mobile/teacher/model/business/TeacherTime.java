/*
 * Holds one day's schedule state, weekday number and time spans; the list is kept by reference and
 * returned as is, so changes made through it affect this object.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.List;

/**
 * 教师一周中某一天的时间安排：状态（0 未设置 1 已有课程 2 我的课程 3 可用 4 教室满）、星期（1 为星期一）和各时间段
 */
public class TeacherTime {
	private int state;
	private int week;
	private List<PartTime> partTimeList;

	public TeacherTime(int state, int week, List<PartTime> partTimeList) {
		this.state = state;
		this.week = week;
		this.partTimeList = partTimeList;
	}

	public int getState() {
		return state;
	}

	public int getWeek() {
		return week;
	}

	public List<PartTime> getPartTimeList() {
		return partTimeList;
	}
}
