package com.evrovel.fengzhan.retrofit;

/**
 * Envelope of every server reply: code 200 means success, msg is the text shown to the user,
 * data is the payload and msgCode an optional finer status (e.g. "S18").
 */
public class HttpResponse<T> {
    private int code;
    private String msg;
    private T data;
    private String msgCode;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getMsgCode() {
        return msgCode;
    }
}
