/*
 * Pairs a school-year id with its year text, both kept as unvalidated strings.
 */
package com.galbebex.mobile.teacher.model.business;

public class Grade {

	private String schoolYearId;
	private String year;

	public String getSchoolYearId() {
		return schoolYearId;
	}

	public void setSchoolYearId(String schoolYearId) {
		this.schoolYearId = schoolYearId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
