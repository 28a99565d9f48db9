/*
 * Drives an employee detail screen with three independent server calls: load one employee's info
 * by id, save edits and delete. Each method encodes its parameters through RetrofitClient, runs on
 * an IO thread and handles the reply on the main thread. Each call posts success to its own
 * LiveData, so the view can react to load, edit and delete separately. All three share the
 * inherited error LiveData, log thrown errors and send the same local broadcast when the message
 * is 登录失效. The class keeps no state between calls and requires no order among them.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.UserInfoBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditEmployeeViewModel extends BaseViewModel {

    /**
     * Receives the UserInfoBean from a successful getUserInfo, which is the only typed payload
     * this class reads.
     */
    public MutableLiveData<UserInfoBean> userInfoBean = new MutableLiveData<>();

    /**
     * Receives a fixed success text from editEmployee; no response data is read.
     */
    public MutableLiveData<Object> userEditBean = new MutableLiveData<>();

    /**
     * Receives a fixed success text from deleteEmployee, kept apart from userEditBean so an edit
     * and a delete are not mistaken for each other.
     */
    public MutableLiveData<Object> userDelBean = new MutableLiveData<>();

    /**
     * The id alone is encoded as the body; the token is sent as its own argument.
     */
    public void getUserInfo(String token, int id) {
        String paramsData = RetrofitClient.getClient().getUserInfoParams(id);
        RetrofitClient.getClient().getService().getUserInfo(token, paramsData)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<UserInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<UserInfoBean> value) {
                        if (value.getCode() == 200) {
                            // The data object is posted as it is, with no null check, so an
                            // observer should allow for a null UserInfoBean.
                            userInfoBean.postValue(value.getData());
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // Errors from all three methods land in this same LiveData. Because
                            // postValue delivers only the latest value when several arrive before
                            // the main thread runs, one failure can hide another.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Encodes id, name, phone and role, in that order, into the body.
     */
    public void editEmployee(String token, int id, String name, String phone, int role) {
        String paramsData = RetrofitClient.getClient().editEmployeeParams(id, name, phone, role);
        RetrofitClient.getClient().getService().editEmployee(token, paramsData)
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
                            // Posts the same fixed text on every success; LiveData still notifies
                            // observers each time even though the value does not change.
                            userEditBean.postValue("修改成功");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // A non-200 reply with a null message posts null here, because the
                            // broadcast check above is false for null.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only the id is encoded; the token goes separately, as in the other two calls.
     */
    public void deleteEmployee(String token, int id) {
        String paramsData = RetrofitClient.getClient().deleteEmployeeParams(id);
        RetrofitClient.getClient().getService().deleteEmployee(token, paramsData)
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
                            // A success posts a fixed text; nothing in this class clears
                            // userInfoBean after a delete.
                            userDelBean.postValue("删除成功");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // Non-200 replies other than 登录失效 forward the server message to the
                            // shared error LiveData.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        // Logs the throwable and then converts it with getErrorMsg, the same as
                        // the other two methods.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
