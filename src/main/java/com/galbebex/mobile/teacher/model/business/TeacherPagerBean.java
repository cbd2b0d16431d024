/*
 * Builds the request parameters for fetching one page of teachers. Paging uses start, rows and
 * totalCount inherited from PagerBean, and sorting and the search type go out as top-level
 * strings. The optional filters (sex, seniority and price ranges, times, school, subject and year)
 * are gathered into one map and sent as a single JSON string under filter. reset clears every
 * filter back to null, so the next request is unfiltered.
 */
package com.galbebex.mobile.teacher.model.business;

import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TeacherPagerBean extends PagerBean {
	private int orderByString = 0;
	private int orderByType = 0;
	private int type = 0;
	/**
	 * All filter values are strings and are sent as given; nothing here checks that a min is below
	 * its max or that prices and seniority are numeric.
	 */
	private String query = null;
	private String sex = null;
	private String seniorityMin = null;
	private String seniorityMax = null;
	private String times = null;
	private String schoolId = null;
	private String priceMin = null;
	private String priceMax = null;
	private String subjectId = null;
	private String subject = null;
	private String yearId = null;

	public TeacherPagerBean() {
		setRows(10);
	}

	public int getOrderByString() {
		return orderByString;
	}

	public void setOrderByString(int orderByString) {
		this.orderByString = orderByString;
	}

	public int getOrderByType() {
		return orderByType;
	}

	public void setOrderByType(int orderByType) {
		this.orderByType = orderByType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSeniorityMin() {
		return seniorityMin;
	}

	public void setSeniorityMin(String seniorityMin) {
		this.seniorityMin = seniorityMin;
	}

	public String getSeniorityMax() {
		return seniorityMax;
	}

	public void setSeniorityMax(String seniorityMax) {
		this.seniorityMax = seniorityMax;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPriceMin() {
		return priceMin;
	}

	public void setPriceMin(String priceMin) {
		this.priceMin = priceMin;
	}

	public String getPriceMax() {
		return priceMax;
	}

	public void setPriceMax(String priceMax) {
		this.priceMax = priceMax;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getYearId() {
		return yearId;
	}

	public void setYearId(String yearId) {
		this.yearId = yearId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isLastPage() {
		// Example: start 8, rows 4 and totalCount 10 give 12 >= 10, so the current page is the
		// last.
		return start + rows >= totalCount;
	}

	@Override
	public void reset() {
		start = 0;
		// reset sets rows to 4, while a newly constructed bean has 10 rows from the constructor.
		rows = 4;
		orderByString = 0;
		orderByType = 0;
		type = 0;
		query = null;
		sex = null;
		seniorityMin = null;
		seniorityMax = null;
		times = null;
		schoolId = null;
		priceMin = null;
		priceMax = null;
		subjectId = null;
		subject = null;
		yearId = null;
		totalCount = 0;
	}

	@Override
	public Map genRequestParams() {
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		requestParams.put("orderByString", String.valueOf(orderByString));
		requestParams.put("orderByType", String.valueOf(orderByType));
		// query goes in even when it is null, so the map then holds the key with a null value,
		// which HashMap allows.
		requestParams.put("query", query);
		requestParams.put("type", String.valueOf(type));

		Map<String, String> filterMap = new HashMap<String, String>();

		// A filter that StringUtils.isEmpty reports as empty is left out of the map entirely
		// rather than sent with an empty value.
		if (!StringUtils.isEmpty(sex)) {
			filterMap.put("sex", sex);
		}
		if (!StringUtils.isEmpty(seniorityMin)) {
			filterMap.put("seniorityMin", seniorityMin);
		}
		if (!StringUtils.isEmpty(seniorityMax)) {
			filterMap.put("seniorityMax", seniorityMax);
		}

		if (!StringUtils.isEmpty(times)) {
			filterMap.put("times", times);
		}
		if (!StringUtils.isEmpty(schoolId)) {
			filterMap.put("schoolId", schoolId);
		}
		if (!StringUtils.isEmpty(priceMin)) {
			filterMap.put("priceMin", priceMin);
		}
		if (!StringUtils.isEmpty(priceMax)) {
			filterMap.put("priceMax", priceMax);
		}

		if (!StringUtils.isEmpty(subjectId)) {
			filterMap.put("subjectId", subjectId);
		}

		if (!StringUtils.isEmpty(subject)) {
			filterMap.put("subject", subject);
		}

		if (!StringUtils.isEmpty(yearId)) {
			filterMap.put("yearId", yearId);
		}

		// Gson turns the map into a JSON object. For instance, sex "1" and priceMin "100" with
		// everything else null give {"sex":"1","priceMin":"100"} in HashMap iteration order; with
		// no filters set the result is {}.
		Gson gson = new Gson();
		String filterMapJson = gson.toJson(filterMap);

		requestParams.put("filter", filterMapJson);

		return requestParams;
	}
}
