/*
 * Changes an employee's password on the server and reports the outcome through LiveData. resetPass
 * builds the parameter string and sends it with the employee id on the RxJava io scheduler; the
 * reply is handled on the main thread. A success posts a fixed completion text to resut. The
 * session-expired message sends the local relogin broadcast, and other failures go to the
 * inherited error LiveData.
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

public class ResetPassViewModel extends BaseViewModel {
    /**
     * Receives only the fixed completion text, never the server's data, so observers can treat any
     * value as success.
     */
    public MutableLiveData<Object> resut = new MutableLiveData<>();

    /**
     * 修改密码
     */
    public void resetPass(String empId, String passWord) {
        // The params builder takes the new password first and the employee id second, the reverse
        // of resetPass's own parameter order.
        String params = RetrofitClient.getClient().getChangePassParams(passWord, empId);
        // This call passes no request tag, unlike the other service calls in these view models.
        RetrofitClient.getClient().getService()
                .changePass(empId, params)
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
                            resut.postValue("修改完成");
                        } else {
                            if ("登录失效".equals(value.getMsg())) {
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            } else {
                                error.postValue(value.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
