/*
 * Callback pair that reports whether printing a given Stock succeeded or failed.
 */
package com.evrovel.fengzhan.service;

import com.evrovel.fengzhan.bean.Stock;

public interface PrintResultListener {
    public void onSuccess(Stock stock);
    public void onError(Stock stock);
}
