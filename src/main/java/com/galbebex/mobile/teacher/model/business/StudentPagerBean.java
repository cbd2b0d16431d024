/*
 * Builds the request parameters for fetching one page of students. It uses the start, rows and
 * totalCount fields inherited from PagerBean, plus two int ordering codes and an optional name
 * search.
 */
package com.galbebex.mobile.teacher.model.business;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class StudentPagerBean extends PagerBean {
	private int orderByString = 0;
	private int orderByType = 0;
	private String query = null;

	public StudentPagerBean() {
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

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public boolean isLastPage() {
		// With start 20, rows 10 and totalCount 30 this gives 30 >= 30, which is true; after reset
		// totalCount is 0, so it stays true until a count is set.
		return start + rows >= totalCount;
	}

	@Override
	public void reset() {
		start = 0;
		rows = 10;
		orderByString = 0;
		orderByType = 0;
		query = null;
		totalCount = 0;
	}

	@Override
	public Map genRequestParams() {
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		requestParams.put("orderByString", String.valueOf(orderByString));
		requestParams.put("orderByType", String.valueOf(orderByType));

		// The name search is sent as sname, and only when it is set; filter is always Gson's "{}"
		// for the empty map.
		if (query != null) {
			requestParams.put("sname", query);
		}

		Map<String, String> filterMap = new HashMap<String, String>();
		// 目前不带筛选条件
		Gson gson = new Gson();
		String filterMapJson = gson.toJson(filterMap);

		requestParams.put("filter", filterMapJson);
		return requestParams;
	}
}
