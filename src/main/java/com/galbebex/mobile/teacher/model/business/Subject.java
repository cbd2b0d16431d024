/*
 * Pairs a subject id with its subject text, both kept as strings and passed through unchanged by
 * the accessors.
 */
package com.galbebex.mobile.teacher.model.business;

public class Subject {
	private String schoolSubjectId;
	private String subject;

	public String getSchoolSubjectId() {
		return schoolSubjectId;
	}

	public void setSchoolSubjectId(String schoolSubjectId) {
		this.schoolSubjectId = schoolSubjectId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
