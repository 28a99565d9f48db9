/*
 * Three boxed Integer counts with getters and setters. They stay null until set, so code that
 * unboxes them, for example in arithmetic, throws NullPointerException when a value is missing.
 */
package com.evrovel.fengzhan.bean;

public class InventoryPageData {
    private Integer inStockScan;//今日入库
    private Integer outStockScan;//今日出库
    private Integer backStockCount;//已入未出

    public Integer getInStockScan() {
        return inStockScan;
    }

    public void setInStockScan(Integer inStockScan) {
        this.inStockScan = inStockScan;
    }

    public Integer getOutStockScan() {
        return outStockScan;
    }

    public void setOutStockScan(Integer outStockScan) {
        this.outStockScan = outStockScan;
    }

    public Integer getBackStockCount() {
        return backStockCount;
    }

    public void setBackStockCount(Integer backStockCount) {
        this.backStockCount = backStockCount;
    }
}
