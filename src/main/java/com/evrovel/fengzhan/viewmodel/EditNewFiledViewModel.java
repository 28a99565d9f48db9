/*
 * Sends an edit for a record picked by a String id, with a new name plus insertBy and
 * updateDatetime values, and reports the outcome through LiveData. The values are encoded into one
 * parameter string and sent with the token and a fixed third argument. The call runs on an IO
 * thread and the reply is handled on the main thread. Code 200 posts "success". The message 登录失效
 * sends a local broadcast. Other replies and errors go to the inherited error LiveData.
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

public class EditNewFiledViewModel extends BaseViewModel {

    public MutableLiveData<Object> result = new MutableLiveData<>();

    /**
     * All four values are Strings passed to editStoreParams unchanged; this method does not parse
     * or check them.
     */
    public void editStore(String token, String id, String fieldName,String insertBy,String updateDatetime) {
        String paramsData = RetrofitClient.getClient().editStoreParams(id, fieldName,insertBy,updateDatetime);
        // The fixed third argument is the same on every call, so this method can only send this
        // one kind of edit.
        RetrofitClient.getClient().getService().editFiled(token, paramsData,"FZ_STORE_EDIT")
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
                            // Observers get only "success", not the server data.
                            result.postValue("success");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // A null message from a non-200 reply is forwarded as null.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors are converted without logging and share the error
                        // LiveData with the non-200 branch above.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
