/*
 * Wraps a single list of NotifyInfo records; the list stays null until set.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class NotifyInfoResponse {

    List<NotifyInfo> list;

    public List<NotifyInfo> getList() {
        return list;
    }

    public void setList(List<NotifyInfo> list) {
        this.list = list;
    }
}
