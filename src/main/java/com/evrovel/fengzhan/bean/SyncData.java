/*
 * Plain mutable holder for one sync log entry, exposed through getters and setters with no
 * validation. The fields are package-private, so code in the same package can read and write them
 * without the accessors. Strings start as null, the int status as 0 and the selection flag as
 * false. pushStatus is kept as text while waybillStatus is an int.
 */
package com.evrovel.fengzhan.bean;

// 增量同步包裹信息
public class SyncData {
    String createTime;
    String expressId;
    String logId;
    String pushData;
    String pushSource;
    String pushStatus;
    String pushType;
    String returnData;
    String storeId;
    String waybillCode;
    /**
     * The only numeric status here; it defaults to 0 until setWaybillStatus is called.
     */
    int waybillStatus;

    public int getWaybillStatus() {
        return waybillStatus;
    }

    public void setWaybillStatus(int waybillStatus) {
        this.waybillStatus = waybillStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Not tied to any record field; it changes only through setSelected and stays false on a new
     * instance.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public String getPushSource() {
        return pushSource;
    }

    public void setPushSource(String pushSource) {
        this.pushSource = pushSource;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getWaybillCode() {
        return waybillCode;
    }

    public void setWaybillCode(String waybillCode) {
        this.waybillCode = waybillCode;
    }
}
