/*
 * Serializable record for one course price entry: string ID, class type, grade and price, two IDs
 * used when a new price is added, and a list of Preferential entries, all exposed through plain
 * getters and setters. The price is text, so any arithmetic needs parsing first, and the class has
 * no validation.
 */
package com.galbebex.mobile.teacher.substance;

import java.io.Serializable;
import java.util.List;

public class TutorPrice implements Serializable {

	/**
	 * Fixed version number; changing it makes previously serialized price entries unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String tutorPriceID;
	private String classType;
	private String classGrade;
	private String classPrice;
	private String classTypeId;//班型ID，新增时获取课程价格所需
	private String classGradeId;//课程ID，新增时获取课程价格所需
	/**
	 * The list is stored by reference. Writing an instance through Java serialization succeeds
	 * only if each Preferential element is Serializable too.
	 */
	private List<Preferential> preferential;//优惠卷
	
	
	public String getTutorPriceID() {
		return tutorPriceID;
	}
	public void setTutorPriceID(String tutorPriceID) {
		this.tutorPriceID = tutorPriceID;
	}
	public String getClassType() {
		return classType;
	}
	public void setClassType(String classType) {
		this.classType = classType;
	}
	public String getClassGrade() {
		return classGrade;
	}
	public void setClassGrade(String classGrade) {
		this.classGrade = classGrade;
	}
	public String getClassPrice() {
		return classPrice;
	}
	public void setClassPrice(String classPrice) {
		this.classPrice = classPrice;
	}
	public List<Preferential> getPreferential() {
		return preferential;
	}
	public void setPreferential(List<Preferential> preferential) {
		this.preferential = preferential;
	}
	/**
	 * Static accessor that only returns the constant 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getClassTypeId() {
		return classTypeId;
	}
	public void setClassTypeId(String classTypeId) {
		this.classTypeId = classTypeId;
	}
	public String getClassGradeId() {
		return classGradeId;
	}
	public void setClassGradeId(String classGradeId) {
		this.classGradeId = classGradeId;
	}
	
	
	

}
