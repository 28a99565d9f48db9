/*
 * Plain holder for one record with six independent fields, each read and written only through its
 * own getter and setter. Unlike NotifyInfo, it builds no memo text from the other fields.
 */
package com.evrovel.fengzhan.bean;

public class OperateRecordBean {

    private String createTime;

    private String waybillCode;

    private String expressType;

    /**
     * Integer, so it may be null; unboxing a null getScanType() result into an int throws
     * NullPointerException.
     */
    private Integer scanType;

    private String scanMan;

    private String scanMemo;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWaybillCode() {
        return waybillCode;
    }

    public void setWaybillCode(String waybillCode) {
        this.waybillCode = waybillCode;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public Integer getScanType() {
        return scanType;
    }

    public void setScanType(Integer scanType) {
        this.scanType = scanType;
    }

    public String getScanMan() {
        return scanMan;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    public String getScanMemo() {
        return scanMemo;
    }

    public void setScanMemo(String scanMemo) {
        this.scanMemo = scanMemo;
    }
}
