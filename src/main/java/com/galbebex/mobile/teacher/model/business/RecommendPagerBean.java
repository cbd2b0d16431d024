/*
 * Paging state for recommendation lists: sends the start offset and page size, starting at 10
 * rows.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class RecommendPagerBean extends PagerBean {

    public RecommendPagerBean() {
        setRows(10);
    }

    @Override
    public boolean isLastPage() {
        return start + rows >= totalCount;
    }

    @Override
    public void reset() {
        // Unlike the other pager beans here, rows is not reset, so a page size changed through
        // setRows stays in effect after reset.
        start = 0;
        totalCount = 0;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map genRequestParams() {
        Map requestParams = new HashMap();
        requestParams.put("start", String.valueOf(start));
        requestParams.put("rows", String.valueOf(rows));
        return requestParams;
    }
}
