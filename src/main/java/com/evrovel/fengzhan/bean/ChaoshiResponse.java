/*
 * Holds one page of overdue parcels with its page number, total count and next-page flag.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * One page of overdue parcels still in stock.
 */
public class ChaoshiResponse {
    private int pageNum;
    private int total;
    /**
     * False marks the last page.
     */
    private boolean hasNextPage;
    private List<Stock> list;

    public int getPageNum() {
        return pageNum;
    }

    /**
     * The only setter, so the page number can be changed after parsing while the other fields stay
     * as received.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<Stock> getList() {
        return list;
    }
}
