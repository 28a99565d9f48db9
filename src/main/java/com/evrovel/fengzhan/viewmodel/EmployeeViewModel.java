/*
 * Loads one page of the employee list and publishes it for a screen to observe. getEmployee builds
 * paging parameters, calls getEmployeeList with the fixed string "FZ_EMP_LIST" as a third
 * argument, and handles the reply on the main thread. A 200 reply posts its data to result, a
 * reply carrying the relogin text sends the com.evrovel.relogin broadcast, and other replies or
 * failures go to the inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.EmployeeListResult;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EmployeeViewModel extends BaseViewModel {
    /**
     * Holds the most recently delivered page only; each successful call replaces the previous
     * value rather than appending to it.
     */
    public MutableLiveData<EmployeeListResult> result = new MutableLiveData<>();


    /**
     * pageNum and pageSize are passed straight to getEmployeeListParams without range checks, so
     * paging rules are whatever the request builder and server apply.
     */
    public void getEmployee(String token, int pageNum,int pageSize){

        String employeeParams = RetrofitClient.getClient().getEmployeeListParams(pageNum,pageSize);

        RetrofitClient.getClient().getService().getEmployeeList(token,employeeParams, "FZ_EMP_LIST").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<EmployeeListResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<EmployeeListResult> objectHttpResponse) {
                        if (objectHttpResponse.getCode() == 200) {
                            // getData() is posted as is, so a 200 reply without a body delivers
                            // null to observers.
                            result.postValue(objectHttpResponse.getData());
                        } else if ("登录失效".equals(objectHttpResponse.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(objectHttpResponse.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is logged before being converted, which keeps the stack
                        // detail that getErrorMsg may drop from the user-facing text.
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
