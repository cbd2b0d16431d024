/*
 * Carries one chosen lesson as id, display name and price strings, fixed at construction and read
 * back through getters; Serializable with a fixed version id so it can pass between components.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;

/**
 * 选中的课程：id、名称（科目加年级）、课时费，随 Intent 传给修改课时费页面
 */
public class LessonNeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lessonId;
	private String lessonName;
	private String price;

	public LessonNeed(String lessonId, String lessonName, String price) {
		this.lessonId = lessonId;
		this.lessonName = lessonName;
		this.price = price;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getLessonName() {
		return lessonName;
	}

	public String getPrice() {
		return price;
	}
}
