/*
 * Paging state for course queries: adds a status filter and optional startTime, endTime and sid
 * filters to the offset, page size and total count inherited from PagerBean. genRequestParams
 * sends status, start and rows every time, and each optional filter only when it is non-null.
 */
package com.galbebex.mobile.teacher.model.business;

import java.util.HashMap;
import java.util.Map;

public class CoursePagerBean extends PagerBean {

    /**
     * 课程的状态
     */
    private String status = "[0,1,2,3,4,5,6,7,8]";
    /**
     * Sent exactly as given, with no parsing or formatting; endTime is treated the same way.
     */
    private String startTime;
    private String endTime;
    private String sid;

    public CoursePagerBean() {
        setRows(10);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean isLastPage() {
        // Example: start 0, rows 10, totalCount 7 gives 10 >= 7, so a short first page is already
        // the last.
        return start + rows >= totalCount;
    }

    @Override
    public void reset() {
        // Leaves status, startTime, endTime and sid untouched, so filters set earlier still apply
        // to the next query.
        start = 0;
        rows = 10;
        totalCount = 0;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map genRequestParams() {
        Map requestParams = new HashMap();
        // String.valueOf turns a null status into the text "null", so the key is always present in
        // the map.
        requestParams.put("status", String.valueOf(status));
        requestParams.put("start", String.valueOf(start));
        requestParams.put("rows", String.valueOf(rows));
        if (startTime != null)
            requestParams.put("startTime", startTime);
        if (endTime != null)
            requestParams.put("endTime", endTime);
        // A null sid leaves the key out of the map entirely, rather than sending an empty value.
        if (sid != null)
            requestParams.put("sid", sid);
        return requestParams;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
