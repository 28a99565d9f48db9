/*
 * Submits a new express partner to the server and reports the result through LiveData. The partner
 * id, contact details, collect flag, address and remark are encoded into one parameter string. The
 * request runs on an IO thread, and the reply is delivered on the main thread. Code 200 posts
 * "success" to result. The message 登录失效 sends a local broadcast and posts nothing. Other replies
 * and errors go to the inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddPartnerViewModel extends BaseViewModel {

    /**
     * Holds only the text "success"; the view watches it to learn that the add finished, not to
     * read any returned data.
     */
    public MutableLiveData<Object> result = new MutableLiveData<>();

    public void addExpressPartener(String token, Integer expressPartner, String contact, String phone, int isCollect, String address, String remark) {
        // expressPartner is an Integer, unlike the int isCollect, and is handed to the parameter
        // builder unchanged.
        String paramsData = RetrofitClient.getClient().getAddExpressParams(expressPartner,contact,phone,isCollect,address,remark);
        RetrofitClient.getClient().getService().addExpressPartener(token, paramsData)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> value) {
                        if (value.getCode() == 200) {
                            // Posting from the main thread with postValue still works; LiveData
                            // queues the value and delivers it on the main thread.
                            result.postValue("success");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers failures that produce no HttpResponse, such as a dropped
                        // connection; the throwable itself is not logged.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
