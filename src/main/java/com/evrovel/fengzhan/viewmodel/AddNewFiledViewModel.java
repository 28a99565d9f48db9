/*
 * Sends a request that creates a record from four text values and reports the outcome through
 * LiveData. The parameters are encoded into one string, the call runs on an IO thread and the
 * reply is handled on the main thread. Code 200 posts "success" to result. The message 登录失效
 * triggers a local broadcast and posts nothing. Every other reply, and every thrown error, is
 * posted to the inherited error LiveData.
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

public class AddNewFiledViewModel extends BaseViewModel {

    public MutableLiveData<Object> result = new MutableLiveData<>();

    public void addNewFiled(String token, String storeName, String businessType,String numType,String propertyType) {
        String paramsData = RetrofitClient.getClient().addNewFiledParams(storeName, businessType,numType,propertyType);
        // The fixed third argument is passed to the service on every call alongside the token and
        // the encoded body; this view model never varies it.
        RetrofitClient.getClient().getService().addNewFiled(token, paramsData,"FZ_FIELD_INSERT")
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
                            // Observers get the text "success" rather than the response data; the
                            // reply's data is never read.
                            result.postValue("success");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // A non-200 reply with a null message also lands here, because the
                            // equals check above is false for null, so error receives null.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike some sibling view models, the throwable is not logged here, only
                        // converted by getErrorMsg and posted.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
