/*
 * Describes one price entry for a tutor: a class type and a grade, each with a text value and a
 * separate id, a price kept as a string, and a list of Preferential items, all passed through
 * plain accessors.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;
import java.util.List;

public class TutorPrice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tutorPriceID;
	private String classType;
	private String classGrade;
	/**
	 * The price stays a String, so any arithmetic needs the caller to parse it, and a value that
	 * cannot be parsed is not caught here.
	 */
	private String classPrice;
	private String classTypeId;
	private String classGradeId;
	/**
	 * Kept by reference; serializing a TutorPrice needs this list and each Preferential in it to
	 * be serializable.
	 */
	private List<Preferential> preferential;
	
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
