/*
 * Paging state for coupon lists: turns the inherited start offset and page size into request
 * parameters, with the page size starting at 10.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class CouponPagerBean extends PagerBean {

    public CouponPagerBean() {
        setRows(10);
    }

    @Override
    public boolean isLastPage() {
        // Example: start 20, rows 10, totalCount 30 gives 30 >= 30, the last page. After reset,
        // totalCount is 0, so this reports true until a count is stored.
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
