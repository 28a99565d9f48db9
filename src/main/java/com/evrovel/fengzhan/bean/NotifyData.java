/*
 * Mutable holder for one set of notification counts plus a result message; each getter and setter
 * touches only its own field, and nothing here keeps the counts consistent with one another or
 * with allNoticeNum. Unset counts read as 0 and msg reads as null.
 */
package com.evrovel.fengzhan.bean;

/**
 * 通知统计
 * */
public class NotifyData {

    private int pushFailNum;          // 推送失败功数量
    private String msg;              //推送失败原因，推送成功返回推送成功的信息
    private int noticeFailNum;     // 通知失败的数量
    private int noticeNoNum;       // 无需通知的数量
    private int messageNum;        // 通知成功的数量
    /**
     * Stored as given; it is not computed from the other four counts.
     */
    private int allNoticeNum;      // 总的返回数据的数量

    public int getPushFailNum() {
        return pushFailNum;
    }

    public void setPushFailNum(int pushFailNum) {
        this.pushFailNum = pushFailNum;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNoticeFailNum() {
        return noticeFailNum;
    }

    public void setNoticeFailNum(int noticeFailNum) {
        this.noticeFailNum = noticeFailNum;
    }

    public int getNoticeNoNum() {
        return noticeNoNum;
    }

    public void setNoticeNoNum(int noticeNoNum) {
        this.noticeNoNum = noticeNoNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getAllNoticeNum() {
        return allNoticeNum;
    }

    public void setAllNoticeNum(int allNoticeNum) {
        this.allNoticeNum = allNoticeNum;
    }
}
