/*
 * Builds paging request parameters for a withdrawal list from the start, rows, totalCount and
 * ascdesc fields inherited from PagerBean, plus a local order code.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class WithdrawPagerBean extends PagerBean {
    /**
     * order has no setter, and both its initializer and reset leave it at 0, so the request always
     * carries order "0".
     */
    private int order = 0;

    public WithdrawPagerBean() {
        setRows(10);
    }

    @Override
    public boolean isLastPage() {
        return start + rows >= totalCount;
    }

    @Override
    public void reset() {
        start = 0;
        rows = 5;
        totalCount = 0;
        order = 0;
    }

    @Override
    public Map genRequestParams() {
        Map requestParams = new HashMap();
        requestParams.put("start", String.valueOf(start));
        requestParams.put("rows", String.valueOf(rows));
        requestParams.put("order", String.valueOf(order));
        requestParams.put("ascdesc", String.valueOf(ascdesc));
        return requestParams;
    }
}
