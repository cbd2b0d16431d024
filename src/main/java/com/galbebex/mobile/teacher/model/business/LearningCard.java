/*
 * Describes a learning card for one lesson in two parts. The first is persisted: courseId as key,
 * plus userId and sid, which xUtils maps to the LearningCard table. The second is transient
 * display data that the table skips. The condition list holds inner Card sections, each with its
 * own list of Picture attachments, and setStartTime also derives startDate so the string and the
 * parsed date move together.
 */
package com.galbebex.mobile.teacher.model.business;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 学情卡：一节课的教学计划、课堂反馈、课后作业（各有文字和图片）；
 * 本地表只存推送来的未读学情卡（课程id、老师、学生）
 */
@Table(name = "LearningCard")
public class LearningCard implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No auto-increment, so courseId must be set before the row is saved.
	 */
	@Id(column = "courseId")
	@NoAutoIncrement
	private String courseId;

	@Column(column = "userId")
	private String userId;

	@Column(column = "sid")
	private String sid;

	@Transient
	private String tutorName;

	@Transient
	private String studentName;

	@Transient
	private String courseName;

	// 学生头像
	@Transient
	private String pictureAddress;

	@Transient
	private String startTime;

	@Transient
	private String endTime;

	@Transient
	private Date startDate;

	/** 没有未读记录的学情卡为已读 */
	@Transient
	private boolean read = true;

	/** 依次为教学计划、课堂反馈、课后作业，未提交过的学情卡为空 */
	@Transient
	private List<Card> condition = new ArrayList<Card>();

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTutorName(String tutorName) {
		this.tutorName = tutorName;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPictureAddress() {
		return pictureAddress;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * 同时解析出上课日期（格式 yyyy-M-d）
	 */
	public void setStartTime(String startTime) throws ParseException {
		// startTime is assigned before parsing, so on a ParseException the new string is kept
		// while startDate keeps its previous value. Parsing stops at the first unmatched
		// character, so a year-month-day followed by a clock time still parses and yields that day
		// at midnight; M accepts one or two digits.
		this.startTime = startTime;
		this.startDate = new SimpleDateFormat("yyyy-M-d").parse(startTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) throws ParseException {
		this.endTime = endTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Returns the live list, not a copy, so callers add sections to it directly; it starts empty
	 * and has no setter, so it is never null.
	 */
	public List<Card> getCondition() {
		return condition;
	}

	/**
	 * 一栏内容：status 0 教学计划、1 课堂反馈、2 课后作业
	 */
	public class Card implements Serializable {
		private static final long serialVersionUID = 1L;
		private String status;
		private String text;
		private List<Picture> appendix = new ArrayList<Picture>();

		public void setStatus(String status) {
			this.status = status;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public List<Picture> getAppendix() {
			return appendix;
		}
	}

	/**
	 * 图片：已上传的有 id 和网址，本地新选的只有文件路径
	 */
	public class Picture implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String url;

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
