/*
 * Sends an add-employee request to the server and reports the outcome through LiveData.
 * addEmployee builds one encoded parameter string through the shared RetrofitClient, runs the call
 * on an IO thread and handles the reply on the Android main thread. A reply with code 200 posts a
 * fixed text to result. A reply whose message is exactly 登录失效 sends a local broadcast. Any other
 * reply, or a thrown error, goes to the inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddEmployeeViewModel extends BaseViewModel {

    /**
     * Always receives the same fixed text on success, but LiveData still notifies observers each
     * time it is posted, so repeated successful adds each reach the screen.
     */
    public MutableLiveData<String> result = new MutableLiveData<>();

    public void addEmployee(String token, String name, String phone, int role, String remark) {
        // The whole request body is this one string; the token is not part of it and travels as a
        // separate first argument to the service.
        String paramsData = RetrofitClient.getClient().getAddEmployee(name, phone, role, remark);
        RetrofitClient.getClient().getService().addNewEmployee(token, paramsData)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> value) {
                        // Only code 200 counts as success. For example, code 500 with message
                        // "dup" falls through to the last branch and posts "dup" to error.
                        if (value.getCode() == 200) {
                            result.postValue("添加成功");
                        } else if ("登录失效".equals(value.getMsg())) {
                            // This branch posts to neither result nor error, so observers of this
                            // view model see nothing; only receivers registered for this action
                            // with LocalBroadcastManager react.
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing failures arrive here instead of in onNext; the
                        // throwable is logged before the inherited getErrorMsg converts it for
                        // error.
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
