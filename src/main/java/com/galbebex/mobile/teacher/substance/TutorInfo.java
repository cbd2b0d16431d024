/*
 * Serializable aggregate for one tutor's profile: scalar statistics, free text, a list of int
 * arrays, and lists of related records such as addresses, media, evaluations, certificates, cases
 * and prices. It is built all at once through the nineteen-argument constructor, after which each
 * field can be read or replaced through its getter and setter. Nothing is copied or validated, so
 * lists passed in are shared with the caller. Java serialization of an instance throws
 * NotSerializableException unless every object reachable from these lists is itself Serializable.
 */
package com.galbebex.mobile.teacher.substance;

import java.io.Serializable;
import java.util.List;

public class TutorInfo implements Serializable {

	/**
	 * Fixed version number; changing it makes tutor profiles serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private int tutorId;//教员ID
	private String tutorName;//教员姓名
	private String range;//教学范围
	private int seniorityYears;//教学年份
	/**
	 * Stored as a bare int, and nothing in this class limits it to the listed codes.
	 */
	private int grade;//课程等级 0：一般，1：认证优质家教，2：市优秀家教，3：区优秀家教，4：校优秀家教
	private int totalTime;//累计课时
	/**
	 * Whole number with no range check here.
	 */
	private int favorableRate;//好评率
	private int studentNumber;//学生数量
	private List<Address> address;//上课地点
	private List<VideoAddress> videoAddress;//上课视频
	private List<PictureAddress> pictureAddress;//上课图片
	private List<Evaluation> evaluationList;//客户评价
	private List<Seniority> seniority;//学历证书
	private List<Explain> successfulCaseList;//教学经验
	private String selfDescription;//自我描述
	/**
	 * Each element is an int array whose length and layout are not fixed by this class. Both the
	 * list and its arrays are shared by reference through the constructor, getter and setter.
	 */
	private List<int[]> partDay;//可授课时间
	private List<TutorPrice> tutorPrice;//课程价格
	/**
	 * Held as an int, while TeacherPagerBean passes its sex filter as a String. Converting between
	 * the two is left to callers.
	 */
	private int sex;
	/**
	 * Stored as given, and nothing restricts it to 0 or 1.
	 */
	private int authentication;//是否认证（0：无认证，1：有认证）
	
	/**
	 * This is the only constructor, so every instance needs all nineteen values. A null list
	 * argument stays null, and callers reading lists must handle that.
	 */
	public TutorInfo(int tutorId, String tutorName, String range,
			int seniorityYears, int grade, int totalTime, int favorableRate,
			int studentNumber, List<Address> address,
			List<VideoAddress> videoAddress, List<PictureAddress> pictureAddress,
			List<Evaluation> evaluationList, List<Seniority> seniority,
			List<Explain> successfulCaseList, String selfDescription,
			List<int[]> partDay, List<TutorPrice> tutorPrice,int sex,int authentication) {
		// Explicit call to Object's constructor; it adds nothing beyond the implicit call.
		super();
		this.tutorId = tutorId;
		this.tutorName = tutorName;
		this.range = range;
		this.seniorityYears = seniorityYears;
		this.grade = grade;
		this.totalTime = totalTime;
		this.favorableRate = favorableRate;
		this.studentNumber = studentNumber;
		this.address = address;
		this.videoAddress = videoAddress;
		this.pictureAddress = pictureAddress;
		this.evaluationList = evaluationList;
		this.seniority = seniority;
		this.successfulCaseList = successfulCaseList;
		this.selfDescription = selfDescription;
		this.partDay = partDay;
		this.tutorPrice = tutorPrice;
		this.sex = sex;
		this.authentication = authentication;
	}

	public int getTutorId() {
		return tutorId;
	}

	public void setTutorId(int tutorId) {
		this.tutorId = tutorId;
	}

	public String getTutorName() {
		return tutorName;
	}

	public void setTutorName(String tutorName) {
		this.tutorName = tutorName;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public int getSeniorityYears() {
		return seniorityYears;
	}

	public void setSeniorityYears(int seniorityYears) {
		this.seniorityYears = seniorityYears;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getFavorableRate() {
		return favorableRate;
	}

	public void setFavorableRate(int favorableRate) {
		this.favorableRate = favorableRate;
	}

	public int getStudentNumber() {
		return studentNumber;
	}

	public void setStudentNumber(int studentNumber) {
		this.studentNumber = studentNumber;
	}

	public List<Address> getAddress() {
		return address;
	}

	public void setAddress(List<Address> address) {
		this.address = address;
	}

	public List<VideoAddress> getVideoAddress() {
		return videoAddress;
	}

	public void setVideoAddress(List<VideoAddress> videoAddress) {
		this.videoAddress = videoAddress;
	}

	public List<PictureAddress> getPictureAddress() {
		return pictureAddress;
	}

	public void setPictureAddress(List<PictureAddress> pictureAddress) {
		this.pictureAddress = pictureAddress;
	}

	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}

	public List<Seniority> getSeniority() {
		return seniority;
	}

	public void setSeniority(List<Seniority> seniority) {
		this.seniority = seniority;
	}

	public List<Explain> getSuccessfulCaseList() {
		return successfulCaseList;
	}

	public void setSuccessfulCaseList(List<Explain> successfulCaseList) {
		this.successfulCaseList = successfulCaseList;
	}

	public String getSelfDescription() {
		return selfDescription;
	}

	public void setSelfDescription(String selfDescription) {
		this.selfDescription = selfDescription;
	}

	public List<int[]> getPartDay() {
		return partDay;
	}

	public void setPartDay(List<int[]> partDay) {
		this.partDay = partDay;
	}

	public List<TutorPrice> getTutorPrice() {
		return tutorPrice;
	}

	public void setTutorPrice(List<TutorPrice> tutorPrice) {
		this.tutorPrice = tutorPrice;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAuthentication() {
		return authentication;
	}

	public void setAuthentication(int authentication) {
		this.authentication = authentication;
	}

	
	
	
	

	

}
