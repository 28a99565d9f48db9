/*
 * Read-only holder of one date string with its num, success and fail counts; nothing in this class
 * sets them.
 */
package com.evrovel.fengzhan.bean;

/**
 * Notice counts for one day.
 */
public class NotifyTongjiItem {
    private String date;
    private int num;
    private int success;
    private int fail;

    public String getDate() {
        return date;
    }

    public int getNum() {
        return num;
    }

    public int getSuccess() {
        return success;
    }

    public int getFail() {
        return fail;
    }
}
