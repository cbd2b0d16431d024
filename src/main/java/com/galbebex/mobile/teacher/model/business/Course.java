/*
 * Holds one lesson from a student's course list as 22 strings and an int state. All of them are
 * set once through a single positional constructor, and none has a setter. A fixed version id lets
 * the object be serialized whole and passed between components.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 学生课程列表中的一节课
 */
public class Course implements Serializable {

	/**
	 * Changing this id makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String courseId;
	private String seriesNumber;
	private String tutorId;
	private String tutorName;
	private String studentId;
	private String studentName;
	// 课程状态
	private int courseState;
	private String courseName;
	private String coursePrice;
	private String buyTime;
	private String courseTime;
	private String address;
	private String payName;
	private String orderNumber;
	private String orderPrice;
	private String pictureAddress;
	private String roomId;
	private String roomName;
	// 家长手机号
	private String parentMobile;
	// 教学反馈，空串表示未反馈
	private String feedback;
	private String timeType;
	private String startTime;
	private String endTime;

	/**
	 * The 23 parameters are positional and all but courseState are strings, so swapping two
	 * neighbouring string arguments, such as coursePrice and buyTime, still compiles but fills the
	 * wrong fields; callers must follow the declared order exactly.
	 */
	public Course(String courseId, String seriesNumber, String tutorId, String tutorName,
			String studentId, String studentName, int courseState, String courseName,
			String coursePrice, String buyTime, String courseTime, String address, String payName,
			String orderNumber, String orderPrice, String pictureAddress, String roomId,
			String roomName, String parentMobile, String feedback, String timeType,
			String startTime, String endTime) {
		this.courseId = courseId;
		this.seriesNumber = seriesNumber;
		this.tutorId = tutorId;
		this.tutorName = tutorName;
		this.studentId = studentId;
		this.studentName = studentName;
		this.courseState = courseState;
		this.courseName = courseName;
		this.coursePrice = coursePrice;
		this.buyTime = buyTime;
		this.courseTime = courseTime;
		this.address = address;
		this.payName = payName;
		this.orderNumber = orderNumber;
		this.orderPrice = orderPrice;
		this.pictureAddress = pictureAddress;
		this.roomId = roomId;
		this.roomName = roomName;
		this.parentMobile = parentMobile;
		this.feedback = feedback;
		this.timeType = timeType;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getStudentName() {
		return studentName;
	}

	public int getCourseState() {
		return courseState;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getPictureAddress() {
		return pictureAddress;
	}

	public String getParentMobile() {
		return parentMobile;
	}

	/**
	 * Returns the stored value as is, so a null passed to the constructor comes back as null
	 * rather than as the empty string.
	 */
	public String getFeedback() {
		return feedback;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public String getCoursePrice() {
		return coursePrice;
	}

	// 上课时间："开始~结束"
	public String getCourseTime() {
		return courseTime;
	}

	public String getAddress() {
		return address;
	}

	public String getRoomName() {
		return roomName;
	}
}
