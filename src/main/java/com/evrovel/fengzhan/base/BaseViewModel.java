/*
 * Gives screen view models an error LiveData and turns a failed request's Throwable into a short
 * user message.
 */
package com.evrovel.fengzhan.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Base of the screens' view models: errors are posted to {@link #error} for the screen to show.
 */
public class BaseViewModel extends ViewModel {
    public MutableLiveData<String> error = new MutableLiveData<>();

    /**
     * Order matters because the timeout, connect and unknown-host exceptions are all IOExceptions:
     * a timeout must hit the first check to give 网络连接超时 rather than 网络异常. Anything that is none of
     * these, such as a parse error, gives 数据异常.
     */
    protected String getErrorMsg(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络异常，请检查网络";
        }
        if (e instanceof HttpException) {
            // Includes the HTTP status, e.g. a 500 response gives 服务器异常(500).
            return "服务器异常(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof IOException) {
            return "网络异常";
        }
        return "数据异常";
    }
}
