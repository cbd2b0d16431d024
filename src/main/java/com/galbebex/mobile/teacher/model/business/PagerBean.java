/*
 * Tracks paging state and turns it into string request parameters; subclasses extend
 * genRequestParams and reset.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页请求：从第 start 条起取 rows 条，totalCount 为服务端返回的总条数
 */
public class PagerBean {

	protected int start = 0;
	protected int rows = 10;
	protected int totalCount = 0;
	// 排序方向
	protected int ascdesc = 0;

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

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getAscdesc() {
		return ascdesc;
	}

	public void setAscdesc(int ascdesc) {
		this.ascdesc = ascdesc;
	}

	/**
	 * 是否已是最后一页
	 */
	public boolean isLastPage() {
		// With start 20, rows 10 and totalCount 25, 30 >= 25 gives true. Until a totalCount is set
		// it is 0, so this already reports the last page.
		return start + rows >= totalCount;
	}

	/**
	 * 回到第一页
	 */
	public void reset() {
		start = 0;
		totalCount = 0;
	}

	/**
	 * 生成请求参数
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map genRequestParams() {
		// Only start and rows go out; ascdesc and totalCount are not sent.
		Map requestParams = new HashMap();
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		return requestParams;
	}
}
