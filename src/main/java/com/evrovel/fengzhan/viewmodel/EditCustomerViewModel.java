/*
 * Sends an edit for an existing record, picked by id, with new contact, phone, collect flag,
 * address and remark, and reports the outcome through LiveData. The values are encoded into one
 * parameter string and sent with the token. The call runs on an IO thread and the reply is handled
 * on the main thread. Code 200 posts "success" to result. The message 登录失效 sends a local
 * broadcast. Other replies and errors go to the inherited error LiveData.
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

public class EditCustomerViewModel extends BaseViewModel {

    public MutableLiveData<Object> result = new MutableLiveData<>();

    /**
     * The id is the only value that picks which record is changed; the rest are the new field
     * values, all passed to the builder unchanged.
     */
    public void editExpressPartener(String token, int id,String contact, String phone, int isCollect, String address, String remark) {
        String paramsData = RetrofitClient.getClient().getEditCustomerParams(id,contact,phone,isCollect,address,remark);
        // The service returns an Observable of HttpResponse with an untyped payload; only its code
        // and message are read below.
        RetrofitClient.getClient().getService().editCustomerPartener(token, paramsData)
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
                            // The text "success" is posted for any 200 reply, whatever data it
                            // holds.
                            result.postValue("success");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // A server message that is not 登录失效, null included, is forwarded as it
                            // is.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is not logged here; only its converted message reaches the
                        // view.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
