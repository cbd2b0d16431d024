/*
 * Carries one tutor's profile as a serializable value object: numeric stats, text fields and
 * several lists of related objects. The only constructor takes all nineteen values at once, so
 * every field is set at creation, and the setters replace single fields afterwards. No field is
 * derived from another or validated here.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a TutorInfo succeeds only if each stored list and every element in it is
 * itself serializable, which depends on the element classes.
 */
public class TutorInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tutorId;
	private String tutorName;
	private String range;
	private int seniorityYears;
	private int grade;
	private int totalTime;
	/**
	 * favorableRate, grade and the other counts are whole ints taken as given, with no range
	 * check, so negative or out-of-range values pass through.
	 */
	private int favorableRate;
	private int studentNumber;
	private List<Address> address;
	private List<VideoAddress> videoAddress;
	private List<PictureAddress> pictureAddress;
	private List<Evaluation> evaluationList;
	private List<Seniority> seniority;
	private List<Explain> successfulCaseList;
	private String selfDescription;
	/**
	 * Each entry is a bare int array; nothing here fixes its length or the meaning of its slots,
	 * so readers must agree on that layout with whoever builds the list.
	 */
	private List<int[]> partDay;
	private List<TutorPrice> tutorPrice;
	/**
	 * sex and authentication are plain int codes passed through unchanged; this class gives no
	 * meaning to their values.
	 */
	private int sex;
	private int authentication;
	/**
	 * Assigns every argument directly, with no null checks or copies, so the lists passed in
	 * become this object's state and later changes the caller makes to them show up here.
	 */
	public TutorInfo(int tutorId, String tutorName, String range,
			int seniorityYears, int grade, int totalTime, int favorableRate,
			int studentNumber, List<Address> address,
			List<VideoAddress> videoAddress,
			List<PictureAddress> pictureAddress,
			List<Evaluation> evaluationList, List<Seniority> seniority,
			List<Explain> successfulCaseList, String selfDescription,
			List<int[]> partDay, List<TutorPrice> tutorPrice, 
			int sex, int authentication) {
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

	/**
	 * Returns the stored list itself, so adding or removing items through it changes this
	 * TutorInfo; the same holds for the other list getters.
	 */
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
