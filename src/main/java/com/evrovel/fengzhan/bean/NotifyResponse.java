/*
 * Wraps one list of Notify items; the list is null until setNoticeList is called.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class NotifyResponse {

    List<Notify> noticeList;

    public List<Notify> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<Notify> noticeList) {
        this.noticeList = noticeList;
    }
}
