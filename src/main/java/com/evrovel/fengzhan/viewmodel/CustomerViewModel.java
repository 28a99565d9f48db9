/*
 * Fetches one page of customers, optionally filtered by name, and delivers the parsed
 * CustomerListBean through LiveData. The page size, page number and name are encoded into one
 * parameter string and sent with the token and a fixed third argument. The call runs on an IO
 * thread and the reply is handled on the main thread. Code 200 posts the response data. The
 * message 登录失效 sends a local broadcast. Anything else, and any thrown error, goes to the inherited
 * error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.CustomerListBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CustomerViewModel extends BaseViewModel {

    /**
     * Each successful call replaces the previous value, so the view gets only the latest page and
     * must merge pages itself when paging.
     */
    public MutableLiveData<CustomerListBean> result = new MutableLiveData<>();

    /**
     * The parameter order is pageSize then pageNum, and it is passed in that same order to the
     * builder.
     */
    public void getCustomer(String token, int pageSize, int pageNum, String name) {
        String paramsData = RetrofitClient.getClient().getCustomerListParams(pageSize, pageNum, name);
        // The fixed third argument goes out unchanged on every request.
        RetrofitClient.getClient().getService().getCustomerList(token, paramsData,"FZ_CUSTOMER_LIST")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<CustomerListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<CustomerListBean> value) {
                        if (value.getCode() == 200) {
                            // Posts the data object from the reply as it is, without checking it
                            // for null.
                            result.postValue(value.getData());
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // This branch also covers a non-200 reply with a null message, which
                            // posts null.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        // Logs the throwable before it is converted, so transport errors leave a
                        // trace in the log as well as reaching the view.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
