/*
 * Holds a set of int counters and one string, each with a plain getter and setter and no checks.
 * The int fields default to 0 when never set, so a missing value cannot be told apart from a real
 * zero, and msg stays null until set.
 */
package com.evrovel.fengzhan.bean;

public class HomePageData {
    private int drk;              //待入库组合KEY
    private String msg; //剩余短信条数

    /**
     * Plain counts; nothing in this class keeps them consistent with each other.
     */
    private int inStockScan;
    private int outStockScan;
    private int inStockCount;
    private int stayStockCount;

    public int getDrk() {
        return drk;
    }

    public void setDrk(int drk) {
        this.drk = drk;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getInStockScan() {
        return inStockScan;
    }

    public void setInStockScan(int inStockScan) {
        this.inStockScan = inStockScan;
    }

    public int getOutStockScan() {
        return outStockScan;
    }

    public void setOutStockScan(int outStockScan) {
        this.outStockScan = outStockScan;
    }

    public int getInStockCount() {
        return inStockCount;
    }

    public void setInStockCount(int inStockCount) {
        this.inStockCount = inStockCount;
    }

    public int getStayStockCount() {
        return stayStockCount;
    }

    public void setStayStockCount(int stayStockCount) {
        this.stayStockCount = stayStockCount;
    }
}
