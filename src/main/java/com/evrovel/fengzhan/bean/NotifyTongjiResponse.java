/*
 * Holds a list of NotifyTongjiItem entries with three int totals. The totals are stored as given,
 * not computed from the list; they read as 0 when unset, while the list reads as null.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class NotifyTongjiResponse {

    List<NotifyTongjiItem> data;
    int numAll;
    int failAll;
    int successAll;

    public List<NotifyTongjiItem> getData() {
        return data;
    }

    public void setData(List<NotifyTongjiItem> data) {
        this.data = data;
    }

    public int getNumAll() {
        return numAll;
    }

    public void setNumAll(int numAll) {
        this.numAll = numAll;
    }

    public int getFailAll() {
        return failAll;
    }

    public void setFailAll(int failAll) {
        this.failAll = failAll;
    }

    public int getSuccessAll() {
        return successAll;
    }

    public void setSuccessAll(int successAll) {
        this.successAll = successAll;
    }
}
