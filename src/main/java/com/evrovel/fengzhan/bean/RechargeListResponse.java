/*
 * Page of RechargeItem records from getRechargeList; hasNextPage tells a pager whether another
 * page exists, and setPageNum lets a caller overwrite the page number.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * One page of recharge or purchase records.
 */
public class RechargeListResponse {
    private int pageNum;
    private boolean hasNextPage;
    private List<RechargeItem> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<RechargeItem> getList() {
        return list;
    }
}
