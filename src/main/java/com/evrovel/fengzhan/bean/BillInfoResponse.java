/*
 * Wraps one list of Stock records; the getter returns the stored list reference itself, or null if
 * it was never set.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class BillInfoResponse {
    List<Stock> urgeList;

    public List<Stock> getUrgeList() {
        return urgeList;
    }

    public void setUrgeList(List<Stock> urgeList) {
        this.urgeList = urgeList;
    }
}
