package com.evrovel.fengzhan.bean;

/**
 * Monthly counts for one courier: parcels in, out and returned.
 */
public class ExpressInOutStorageDetailBean {
    private String expressName;
    private int in;
    private int out;
    private int back;

    public String getExpressName() {
        return expressName;
    }

    public int getIn() {
        return in;
    }

    public int getOut() {
        return out;
    }

    public int getBack() {
        return back;
    }
}
