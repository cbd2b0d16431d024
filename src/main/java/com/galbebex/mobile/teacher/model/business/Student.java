/*
 * Holds one student's record as a plain serializable value object: an id, a name, a grade, an
 * array of strings and six int counters. Each one is read and written only through its own getter
 * and setter, with no checks and no derived values.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

public class Student implements Serializable {
	/**
	 * Fixed at 1 so that a serialized Student stays readable after this class is recompiled;
	 * changing it makes earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int userId;
	private String studentName;
	private String grade;
	/**
	 * Stored by reference: the setter keeps the caller's array and the getter hands the same array
	 * back, so changes made to it through either side show up here.
	 */
	private String[] classTypeForMe;
	/**
	 * The setters accept any int, negatives included, and nothing here keeps the finished or
	 * paid-in-advance counts within the totals.
	 */
	private int totalConsumptionForMe;
	private int finishConsumptionForMe;
	private int payInAdvanceForMe;
	private int totalClassHourForMe;
	private int finishClassHourForMe;
	private int payInAdvanceClassHourForMe;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String[] getClassTypeForMe() {
		return classTypeForMe;
	}

	public void setClassTypeForMe(String[] classTypeForMe) {
		this.classTypeForMe = classTypeForMe;
	}

	public int getTotalConsumptionForMe() {
		return totalConsumptionForMe;
	}

	public void setTotalConsumptionForMe(int totalConsumptionForMe) {
		this.totalConsumptionForMe = totalConsumptionForMe;
	}

	public int getFinishConsumptionForMe() {
		return finishConsumptionForMe;
	}

	public void setFinishConsumptionForMe(int finishConsumptionForMe) {
		this.finishConsumptionForMe = finishConsumptionForMe;
	}

	public int getPayInAdvanceForMe() {
		return payInAdvanceForMe;
	}

	public void setPayInAdvanceForMe(int payInAdvanceForMe) {
		this.payInAdvanceForMe = payInAdvanceForMe;
	}

	public int getTotalClassHourForMe() {
		return totalClassHourForMe;
	}

	public void setTotalClassHourForMe(int totalClassHourForMe) {
		this.totalClassHourForMe = totalClassHourForMe;
	}

	public int getFinishClassHourForMe() {
		return finishClassHourForMe;
	}

	public void setFinishClassHourForMe(int finishClassHourForMe) {
		this.finishClassHourForMe = finishClassHourForMe;
	}

	public int getPayInAdvanceClassHourForMe() {
		return payInAdvanceClassHourForMe;
	}

	public void setPayInAdvanceClassHourForMe(int payInAdvanceClassHourForMe) {
		this.payInAdvanceClassHourForMe = payInAdvanceClassHourForMe;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
