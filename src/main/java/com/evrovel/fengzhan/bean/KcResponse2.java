/*
 * Holds one page of stock records with page number, total and next-page flag. Every field except
 * total has a setter, so a page can also be built or changed in code after parsing.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * One page of stock records; the paged counterpart of KcResponse.
 */
public class KcResponse2 {
    private int pageNum;
    private int total;
    private boolean hasNextPage;
    private List<Stock> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    /**
     * Lets code mark a page as the last one, or not, after parsing.
     */
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<Stock> getList() {
        return list;
    }

    public void setList(List<Stock> list) {
        this.list = list;
    }
}
