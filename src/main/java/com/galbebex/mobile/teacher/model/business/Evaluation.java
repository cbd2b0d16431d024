/*
 * Serializable record of one evaluation: course type, head picture, name, text, time description
 * and star count. The constructor sets all of them at once, and setters can replace each value
 * afterwards.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

public class Evaluation implements Serializable {
	/**
	 * Explicit serialization version; stored data is read back only when this value matches.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 课程类型
	 */
	private String classType;
	/**
	 * 头像
	 */
	private String headPicture;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 评语
	 */
	private String evaluationWords;
	/**
	 * 评语添加时间
	 */
	private String timeDescription;
	/**
	 * 服务星级
	 */
	private int star;

	/**
	 * The only constructor, so every instance must receive all six values in exactly this order.
	 */
	public Evaluation(String classType, String headPicture, String name,
			String evaluationWords, String timeDescription, int star) {
		this.classType = classType;
		this.headPicture = headPicture;
		this.name = name;
		this.evaluationWords = evaluationWords;
		this.timeDescription = timeDescription;
		// star is a plain int with no range check, so any value is kept as given.
		this.star = star;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEvaluationWords() {
		return evaluationWords;
	}

	public void setEvaluationWords(String evaluationWords) {
		this.evaluationWords = evaluationWords;
	}

	public String getTimeDescription() {
		return timeDescription;
	}

	public void setTimeDescription(String timeDescription) {
		this.timeDescription = timeDescription;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * Static accessor for the serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
