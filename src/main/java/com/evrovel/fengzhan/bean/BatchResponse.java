package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * Result of a batch stock-in or stock-out; errorList holds the failed items, matched back to the
 * sent ones by Stock.equals (waybillCode + expressId).
 */
public class BatchResponse {
    private int totalNum;
    private int successNum;
    private int failNum;
    private List<Stock> errorList;

    public int getTotalNum() {
        return totalNum;
    }

    public int getSuccessNum() {
        return successNum;
    }

    public int getFailNum() {
        return failNum;
    }

    public List<Stock> getErrorList() {
        return errorList;
    }
}
