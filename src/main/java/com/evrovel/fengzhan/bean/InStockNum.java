/*
 * Wraps a single int count that defaults to 0 until set.
 */
package com.evrovel.fengzhan.bean;

public class InStockNum {
    int inStockNum;

    public int getInStockNum() {
        return inStockNum;
    }

    public void setInStockNum(int inStockNum) {
        this.inStockNum = inStockNum;
    }
}
