/*
 * Holds a waybill code and an express type, both as strings, with matching getters and setters;
 * the fields are package-private, so classes in this package can also read them directly.
 */
package com.evrovel.fengzhan.bean;

public class CompanyRes {

    String wayBillCode;
    String expressType;

    public String getWayBillCode() {
        return wayBillCode;
    }

    public void setWayBillCode(String wayBillCode) {
        this.wayBillCode = wayBillCode;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }
}
