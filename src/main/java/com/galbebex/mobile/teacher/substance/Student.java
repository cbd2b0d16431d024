/*
 * Serializable data holder for one student's record: an integer ID, a name, a grade string, an
 * array of class-type strings and six integer counters. Each field is read and written through a
 * plain getter and setter, with no checks and no derived values.
 */
package com.galbebex.mobile.teacher.substance;

import java.io.Serializable;

public class Student implements Serializable{
	
	/**
	 * Fixed at 1 so serialized forms stay compatible across builds; changing it makes instances
	 * written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int userId;//学员ID
	private String studentName;//学生姓名
	private String grade;//分类级别
	/**
	 * The setter stores the caller's array reference and the getter hands back that same array, so
	 * element changes made through either side are visible to both.
	 */
	private String[] classTypeForMe;//科目班型
	private int totalConsumptionForMe;//累计消课
	/**
	 * The six counters are independent. Nothing here keeps a total equal to its finished part plus
	 * its unfinished part, so callers must set all related values together.
	 */
	private int finishConsumptionForMe;//完成课时
	private int payInAdvanceForMe;//未消课
	private int totalClassHourForMe;//总课时
	private int finishClassHourForMe;//已上课时
	private int payInAdvanceClassHourForMe;//未上课时
	
	
	
	
	
	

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



	/**
	 * Static accessor that only returns the constant 1L above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}
