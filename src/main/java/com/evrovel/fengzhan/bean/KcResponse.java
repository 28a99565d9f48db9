/*
 * Holds one Stock list reachable under two names: getList and getUrgeList return the same field,
 * and setList and setUrgeList both overwrite it.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class KcResponse {
    List<Stock> urgeList;

    public List<Stock> getList() {
        return urgeList;
    }

    public List<Stock> getUrgeList() {
        return urgeList;
    }

    public void setUrgeList(List<Stock> urgeList) {
        this.urgeList = urgeList;
    }

    public void setList(List<Stock> urgeList) {
        this.urgeList = urgeList;
    }
}
