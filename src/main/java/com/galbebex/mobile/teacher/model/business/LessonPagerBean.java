/*
 * Adds subject and year filters to the paging request built by PagerBean.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.Map;

/**
 * 课程请求：选定的科目和年级
 */
public class LessonPagerBean extends PagerBean {
	private String subjectId;
	private String yearId;

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setYearId(String yearId) {
		this.yearId = yearId;
	}

	@Override
	public void reset() {
		// Calls the base reset first so start and totalCount return to zero, then drops both
		// filters; rows and ascdesc are left unchanged.
		super.reset();
		subjectId = null;
		yearId = null;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map genRequestParams() {
		Map requestParams = super.genRequestParams();
		// A subject or year not chosen yet goes out empty.
		requestParams.put("subjectId", subjectId);
		requestParams.put("yearId", yearId);
		return requestParams;
	}
}
