/*
 * Holds two string values, each with a getter and setter named after its upper-case field; both
 * are null until set.
 */
package com.evrovel.fengzhan.bean;

public class NotifyModel {
    String WAREHOUSING;//入库
    String AGAIN_PICK_UP;//再次取件到站

    public String getWAREHOUSING() {
        return WAREHOUSING;
    }

    public void setWAREHOUSING(String WAREHOUSING) {
        this.WAREHOUSING = WAREHOUSING;
    }

    public String getAGAIN_PICK_UP() {
        return AGAIN_PICK_UP;
    }

    public void setAGAIN_PICK_UP(String AGAIN_PICK_UP) {
        this.AGAIN_PICK_UP = AGAIN_PICK_UP;
    }
}
