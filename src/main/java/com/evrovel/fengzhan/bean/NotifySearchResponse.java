/*
 * Page of Notify records from the notice queries; hasNextPage tells a pager whether another page
 * exists, and setPageNum lets a caller overwrite the page number.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * One page of notice records.
 */
public class NotifySearchResponse {
    private int pageNum;
    private boolean hasNextPage;
    private List<Notify> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<Notify> getList() {
        return list;
    }
}
