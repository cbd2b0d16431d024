/*
 * Paging state for evaluation lists: sends only the start offset and page size, which start at 10
 * rows and return there on reset.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class EvaluatePagerBean extends PagerBean {

    public EvaluatePagerBean() {
        setRows(10);
    }

    @Override
    public boolean isLastPage() {
        // Example: start 10, rows 10, totalCount 25 gives 20 < 25, so another page follows.
        return start + rows >= totalCount;
    }

    @Override
    public void reset() {
        start = 0;
        rows = 10;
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
