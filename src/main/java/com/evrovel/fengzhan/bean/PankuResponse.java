/*
 * Wraps one list of Stock entries; the list is null until setInStockList is called.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class PankuResponse {

    List<Stock> inStockList;

    public List<Stock> getInStockList() {
        return inStockList;
    }

    public void setInStockList(List<Stock> inStockList) {
        this.inStockList = inStockList;
    }
}
