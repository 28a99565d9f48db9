/*
 * Queries the operation records of an employee within an area and publishes the list to result.
 * queryOperateRecord builds its parameter string from both ids and sends it with the employee id
 * and a fixed tag on the RxJava io scheduler. The reply is handled on the main thread. Code 200
 * posts the list, and the session-expired message sends the local relogin broadcast. Any other
 * message, and any transport error, goes to the inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.OperateRecordBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OperateRecordViewModel extends BaseViewModel {

    /**
     * Holds the last list received; the posted value is whatever the reply's data was, null
     * included.
     */
    public MutableLiveData<List<OperateRecordBean>> result = new MutableLiveData<>();

    /**
     * 查询操作列表
     *
     * @param empId   员工id
     * @param fzAreaId 区域id
     */
    public void queryOperateRecord(String empId, String fzAreaId) {
        String params = RetrofitClient.getClient().getOperateRecordParams(empId, fzAreaId);
        RetrofitClient.getClient().getService()
                .queryOperateRecord(empId, params, "FZ_SCAN_RECORD")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<List<OperateRecordBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<List<OperateRecordBean>> value) {
                        if (value.getCode() == 200) {
                            List<OperateRecordBean> list = value.getData();
                            result.postValue(list);
                        } else {
                            // The exact session-expired message sends the local relogin broadcast
                            // instead of showing an error.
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
                        // The raw throwable is logged as well as turned into display text.
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
