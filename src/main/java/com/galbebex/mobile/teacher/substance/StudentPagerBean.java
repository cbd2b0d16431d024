/*
 * Holds paging, sort and search state for a student list and turns it into a flat map of request
 * parameters. A caller sets start and rows, stores totalCount from the response, asks isLastPage
 * whether to stop loading, and calls reset to go back to the defaults.
 */
package com.galbebex.mobile.teacher.substance;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class StudentPagerBean {
	private int start = 0;
	private int rows = 10;
	private int orderByString = 0;//排序字段
	private int orderByType = 0;//排序方法
	private String query = null;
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

	/**
	 * True when the current page reaches the end. For example, start 20, rows 10 and totalCount 25
	 * gives 30 >= 25, so it is the last page. While totalCount is still 0, any non-negative start
	 * and rows give true.
	 */
	public boolean isLastPage() {
		return (start + rows >= totalCount);
	}

	public void reset() {
		// 参数重置
		start = 0;
		// These are the same values as the field initializers, so a reset object sends the same
		// parameters as a new one.
		rows = 10;
		orderByString = 0;
		orderByType = 0;
		query = null;
		totalCount = 0;
	}

	public Map genRequestParams() {
		// 产生服务器请求参数
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		requestParams.put("orderByString", String.valueOf(orderByString));
		requestParams.put("orderByType", String.valueOf(orderByType));
		// The search text goes under the key "sname", and only when it is non-null.
		if (query != null) {
			requestParams.put("sname", query);
		}
		
		Map<String, String> filterMap = new HashMap<String, String>();
		Gson gson = new Gson(); 
		String filterMapJson = gson.toJson(filterMap);
		// Gson writes the empty map as "{}", so "filter" always carries an empty JSON object.
		requestParams.put("filter", filterMapJson);

		return requestParams;
	}

}
