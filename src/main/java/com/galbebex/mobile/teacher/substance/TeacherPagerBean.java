/*
 * Keeps paging, sort, login-type and filter state for a teacher search and converts it into
 * request parameters. The paging and type fields go into the top-level map as strings. The
 * optional filter fields are copied only when set and are sent together as one JSON string under
 * "filter". After a response, totalCount is stored so isLastPage can tell whether more rows
 * remain, and reset clears every field.
 */
package com.galbebex.mobile.teacher.substance;

import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TeacherPagerBean {
	private int start = 0;
	private int rows = 10;
	private int orderByString = 0;//排序字段
	private int orderByType = 0;//排序方法
	private int type = 0;//选择右上角是从家还是从机构查找（登入类型，0：通用登入，1仅登入家教，2：仅登入机构）
	/******以下为个人领域自定义部分*******/
	private String query = null;
	private String sex = null;
	/**
	 * Like every filter value below, this is kept as text and passed through unchanged. There is
	 * no numeric parse and no check that a minimum is at most its maximum.
	 */
	private String seniorityMin = null;
	private String seniorityMax = null;
	private String times = null;
	private String schoolId = null;
	private String priceMin = null;
	private String priceMax = null;
	private String subjectId = null;
	private String subject = null;
	private String yearId = null;
	/******自定义部分END*******/
	
	
	private int totalCount = 0;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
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

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getType() {
		return type;
	}
	
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Same end test as the student pager. For example, start 8, rows 4 and totalCount 10 gives 12
	 * >= 10, so it is the last page.
	 */
	public boolean isLastPage() {
		return (start + rows >= totalCount);
	}

	public void reset() {
		// 参数重置
		start = 0;
		// Reset sets rows to 4, while the field starts at 10, so a reset object asks for smaller
		// pages than a new one.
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

	public Map genRequestParams() {
		// 产生服务器请求参数
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		requestParams.put("orderByString", String.valueOf(orderByString));
		requestParams.put("orderByType", String.valueOf(orderByType));
		// Unlike the student pager, the query key is always present. HashMap accepts a null value,
		// so an unset query is stored as null.
		requestParams.put("query", query);
		requestParams.put("type", String.valueOf(type));
		Map<String,String> filterMap = new HashMap<String,String>();
		
		// Each filter is added only when the StringUtils check passes, so the set of keys in the
		// JSON depends on which fields were filled. Each JSON key matches its field name.
		if(!StringUtils.isEmpty(sex)){
			filterMap.put("sex", sex);
		}
		if(!StringUtils.isEmpty(seniorityMin)){
			filterMap.put("seniorityMin", seniorityMin);
		}
		if(!StringUtils.isEmpty(seniorityMax)){
			filterMap.put("seniorityMax", seniorityMax);
		}
		if(!StringUtils.isEmpty(times)){
			filterMap.put("times", times);
		}
		if(!StringUtils.isEmpty(schoolId)){
			filterMap.put("schoolId", schoolId);
		}
		if(!StringUtils.isEmpty(priceMin)){
			filterMap.put("priceMin", priceMin);
		}
		if(!StringUtils.isEmpty(priceMax)){
			filterMap.put("priceMax", priceMax);
		}
		if(!StringUtils.isEmpty(subjectId)){
			filterMap.put("subjectId", subjectId);
		}
		if(!StringUtils.isEmpty(subject)){
			filterMap.put("subject", subject);
		}
		if(!StringUtils.isEmpty(yearId)){
			filterMap.put("yearId", yearId);
		}
		
		Gson gson = new Gson(); 
		// Gson turns the map into one JSON object string. For example, with only sex set to "1" it
		// gives {"sex":"1"}, and with nothing set it gives "{}". Key order follows HashMap
		// iteration and is not fixed.
		String filterMapJson = gson.toJson(filterMap);
		requestParams.put("filter", filterMapJson);

		return requestParams;
	}

}
