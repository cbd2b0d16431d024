/*
 * Plain data holder pairing a subject ID string with a subject name, both read and written through
 * unchecked getters and setters.
 */
package com.galbebex.mobile.teacher.substance;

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
