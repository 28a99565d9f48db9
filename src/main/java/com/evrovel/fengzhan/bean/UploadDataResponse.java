/*
 * Wraps a single list of Stock records, which stays null until setLeftStock is called.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class UploadDataResponse {
    List<Stock> leftStock;

    public List<Stock> getLeftStock() {
        return leftStock;
    }

    public void setLeftStock(List<Stock> leftStock) {
        this.leftStock = leftStock;
    }
}
