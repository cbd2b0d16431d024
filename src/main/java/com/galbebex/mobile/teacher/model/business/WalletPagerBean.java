package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包收入列表的分页：每页 10 条，可按起止日期（yyyy-MM-dd）和关键字筛选
 */
public class WalletPagerBean extends PagerBean {

	private String startTime;
	private String endTime;
	private String query;

	public WalletPagerBean() {
		setRows(10);
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public boolean isLastPage() {
		return start + rows >= totalCount;
	}

	@Override
	public void reset() {
		start = 0;
		rows = 10;
		totalCount = 0;
	}

	/**
	 * 没设的筛选条件不提交
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map genRequestParams() {
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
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
