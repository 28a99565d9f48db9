/*
 * Loads an employee's store information and store account information, and publishes each result
 * to its own public LiveData. Both methods build a parameter string through RetrofitClient and
 * send it with the employee id and a fixed request tag. The request runs on the RxJava io
 * scheduler, and the reply is handled on the main thread. A reply with code 200 delivers its data.
 * For any other code, the session-expired message sends the local relogin broadcast; any other
 * message goes to the inherited error LiveData. Transport errors also go to error.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.AccountInfoBean;
import com.evrovel.fengzhan.bean.StoreInfoBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MeFragmentViewModel extends BaseViewModel {
    /**
     * Receives whatever getData() returned on each successful store query, null included.
     */
    public MutableLiveData<StoreInfoBean> storeBean = new MutableLiveData<>();
    public MutableLiveData<AccountInfoBean> accountBean = new MutableLiveData<>();

    /**
     * 获取门店信息
     */
    public void getStoreInfo(String empId) {
        // empId is used to build params and is also passed to the service directly.
        String params = RetrofitClient.getClient().getStoreInfoParams(empId);
        RetrofitClient.getClient().getService()
                .getStoreInfo(empId, params, "FZ_USER_INFO")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<StoreInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<StoreInfoBean> value) {
                        // Only code 200 counts as success; the body's data is posted unchanged.
                        if (value.getCode() == 200) {
                            StoreInfoBean data = value.getData();
                            storeBean.postValue(data);
                        } else {
                            // The server signals an expired session only through this exact
                            // message text. It triggers a local "com.evrovel.relogin" broadcast
                            // instead of an error message.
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
                        // The inherited getErrorMsg turns the transport failure into display text.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取门店账户信息
     *
     * @param empId 员工id
     */
    public void getAccountInfo(String empId) {
        // Follows the same steps as getStoreInfo, with its own params builder and request tag;
        // results go to accountBean.
        String params = RetrofitClient.getClient().getAccountInfoParams(empId);
        RetrofitClient.getClient().getService()
                .getAccountInfo(empId, params, "FZ_USER_ACCOUNT_INFO")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<AccountInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<AccountInfoBean> value) {
                        if (value.getCode() == 200) {
                            AccountInfoBean data = value.getData();
                            accountBean.postValue(data);
                        } else {
                            // Same expired-session check as getStoreInfo: this exact message
                            // triggers the relogin broadcast instead of an error.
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
