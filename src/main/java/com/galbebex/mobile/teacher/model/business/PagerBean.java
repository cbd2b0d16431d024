package com.galbebex.mobile.teacher.model.business;

import java.util.Map;

/**
 * 分页请求：从第 start 条起取 rows 条，totalCount 为服务端返回的总条数
 */
public abstract class PagerBean {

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
	public abstract boolean isLastPage();

	/**
	 * 回到第一页
	 */
	public abstract void reset();

	/**
	 * 生成请求参数
	 */
	@SuppressWarnings("rawtypes")
	public abstract Map genRequestParams();
}
