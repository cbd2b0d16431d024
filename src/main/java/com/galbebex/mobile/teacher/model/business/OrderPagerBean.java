/*
 * Paging state for order queries: a status filter, a sort field (order) and a sort direction
 * (ascdesc) on top of the offset, page size and total count from PagerBean. genRequestParams sends
 * status, start, rows, order and ascdesc every time, and sid only when it is set.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class OrderPagerBean extends PagerBean {

    public OrderPagerBean() {
        setRows(10);
    }

    private String status = "[0,1,2,3,4,5]";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 排序字段
     */
    private int order = 3;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 排序方向
     */
    private int ascdesc = 0;

    /**
     * Overrides the PagerBean accessor, so the value read is this class's own ascdesc field, the
     * one that reset and genRequestParams use.
     */
    @Override
    public int getAscdesc() {
        return ascdesc;
    }

    @Override
    public void setAscdesc(int ascdesc) {
        this.ascdesc = ascdesc;
    }

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public boolean isLastPage() {
        // Example: start 40, rows 10, totalCount 45 gives 50 >= 45, so this is the last page.
        return start + rows >= totalCount;
    }

    @Override
    public void reset() {
        start = 0;
        rows = 10;
        totalCount = 0;
        // Sorting returns to order 3 and ascdesc 0, the values the fields start with. status and
        // sid are not cleared.
        order = 3;
        ascdesc = 0;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map genRequestParams() {
        Map requestParams = new HashMap();
        requestParams.put("status", String.valueOf(status));
        requestParams.put("start", String.valueOf(start));
        requestParams.put("rows", String.valueOf(rows));
        requestParams.put("order", String.valueOf(order));
        // A null sid leaves the key out; status is always sent.
        if (sid != null)
            requestParams.put("sid", String.valueOf(sid));
        requestParams.put("ascdesc", String.valueOf(ascdesc));
        return requestParams;
    }
}
