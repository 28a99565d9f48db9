/*
 * Loads in/out storage detail rows for one express company and goods name, and asks the server to
 * email the same report. Both methods build their parameters with RetrofitClient, run the request
 * on the io scheduler, and handle the reply on the main thread. Each passes its own fixed string
 * as a third argument, and each posts to its own LiveData. Both share the inherited error
 * LiveData, so a failed email and a failed detail load are reported the same way.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.ExpressInOutStorageDetailBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ExpressInOutViewModel extends BaseViewModel {
    /**
     * The detail rows from getDetail; each success replaces the whole list.
     */
    public MutableLiveData<List<ExpressInOutStorageDetailBean>> result=new MutableLiveData<>();
    /**
     * Gets whatever data the email call returns on success. Observers should react to the emission
     * itself rather than to the value.
     */
    public MutableLiveData<Object> sendEmailResult=new MutableLiveData<>();

    /**
     * expressId is a boxed Integer, so null can be passed through to getExpressDetailParams; this
     * method does not check it.
     */
    public void getDetail(String token, Integer expressId, String goodsName){
        String expressDetailParams = RetrofitClient.getClient().getExpressDetailParams(expressId, goodsName);
        // The fixed "FZ_EXPRESS_REPORT_FORM" string goes with every detail request, and sendEmail
        // uses a different one.
        RetrofitClient.getClient().getService().expressDetail(token, expressDetailParams, "FZ_EXPRESS_REPORT_FORM")
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<List<ExpressInOutStorageDetailBean>>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<List<ExpressInOutStorageDetailBean>> parametersBeanHttpResponse) {
                        if (parametersBeanHttpResponse.getCode() == 200) {
                            result.postValue(parametersBeanHttpResponse.getData());
                        }else if("登录失效".equals(parametersBeanHttpResponse.getMsg())){
                            Intent intent=new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(parametersBeanHttpResponse.getMsg());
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
     * Takes the same expressId and goodsName as getDetail, so calling it with the values used for
     * the last load emails that same report to the given address.
     */
    public void sendEmail(String token, Integer expressId, String goodsName, String email) {
        String sendEmailParams = RetrofitClient.getClient().getSendEmailParams(expressId, goodsName, email);
        // The address is only passed into getSendEmailParams; its format is not checked here.
        RetrofitClient.getClient().getService().sendEmail(token, sendEmailParams, "FZ_EXPRESS_REPORT_FORM_EMAIL")
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> parametersBeanHttpResponse) {
                        if (parametersBeanHttpResponse.getCode() == 200) {
                            // postValue is used even though this callback runs on the main thread.
                            // If two replies arrive before dispatch, observers see only the later
                            // value.
                            sendEmailResult.postValue(parametersBeanHttpResponse.getData());
                        } else if ("登录失效".equals(parametersBeanHttpResponse.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // Server-side refusals, such as a rejected address, arrive here as the
                            // reply message instead of through onError.
                            error.postValue(parametersBeanHttpResponse.getMsg());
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
