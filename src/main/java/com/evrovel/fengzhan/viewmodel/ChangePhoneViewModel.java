/*
 * Handles the two server calls behind a phone number change: requesting a verification code and
 * submitting the new number with that code. Each method encodes its parameters through
 * RetrofitClient, runs the call on an IO thread and handles the reply on the main thread. Each
 * call reports success on its own LiveData, so the view can tell which call finished. Both share
 * the inherited error LiveData and the same local broadcast when the message is 登录失效. The class
 * itself does not enforce any order between getCode and changePhone.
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

public class ChangePhoneViewModel extends BaseViewModel {

    /**
     * Set to "success" only when changePhone gets code 200.
     */
    public MutableLiveData<Object> result = new MutableLiveData<>();

    /**
     * Set to "success" only when getCode gets code 200, separate from result so the two outcomes
     * cannot be confused.
     */
    public MutableLiveData<Object> codeResult = new MutableLiveData<>();

    /**
     * Sends the phone and code in the encoded body, with the token as a separate argument.
     */
    public void changePhone(String token, String phone, String code) {
        String paramsData = RetrofitClient.getClient().getChangePhoneParams(phone, code);
        RetrofitClient.getClient().getService().changePhone(token, paramsData)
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
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unlike changePhone, this call sends no token, only the encoded phone parameters.
     */
    public void getCode(String phone) {
        String paramsData = RetrofitClient.getClient().getCodeParams(phone);
        RetrofitClient.getClient().getService().getVerifyCode(paramsData)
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
                            // Posting to codeResult leaves result untouched, so an observer of
                            // result does not fire when a code is sent.
                            codeResult.postValue("success");
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            // The same broadcast check as in changePhone runs here, even though
                            // this request carries no token.
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // Failures from both methods share this one error LiveData, so an
                            // observer cannot tell which call failed; if both post before the main
                            // thread runs, only the later value is delivered.
                            error.postValue(value.getMsg());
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
