/*
 * Adds optional date range and keyword filters to the base paging parameters.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.Map;

/**
 * 钱包收入列表的分页：每页 10 条，可按起止日期（yyyy-MM-dd）和关键字筛选
 */
public class WalletPagerBean extends PagerBean {

	private String startTime;
	private String endTime;
	private String query;

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 没设的筛选条件不提交
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map genRequestParams() {
		Map requestParams = super.genRequestParams();
		// startTime alone decides whether the range is sent: with only startTime set, endTime goes
		// out as a null value, and an endTime without a startTime is dropped.
		if (startTime != null) {
			requestParams.put("startTime", startTime);
			requestParams.put("endTime", endTime);
		}
		if (query != null) {
			requestParams.put("query", query);
		}
		return requestParams;
	}
}
