/*
 * Requests stock count figures for the current token and publishes them through result.
 * addExpressPartener builds parameters from the token, calls kuCunCount with the fixed
 * "FZ_STOCK_COUNT" string, and handles the reply on the main thread. A 200 reply posts its data, a
 * reply with the fixed session text sends the com.evrovel.relogin local broadcast, and other
 * replies or transport errors go to the inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.KuCunCountBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class KuCunCountViewModel extends BaseViewModel {


    /**
     * Holds the last count data received; repeated calls simply overwrite it.
     */
    public MutableLiveData<KuCunCountBean> result = new MutableLiveData<>();



    /**
     * Despite what it is called, this method only reads counts through kuCunCount and sends no
     * partner data.
     */
    public void addExpressPartener(String token){

        String kcCountParams = RetrofitClient.getClient().getKCCountParams(token);

        // Runs on the io scheduler and delivers its callbacks on the main thread, so result can be
        // observed directly by the screen.
        RetrofitClient.getClient().getService().kuCunCount(token,kcCountParams, "FZ_STOCK_COUNT").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<KuCunCountBean>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<KuCunCountBean> objectHttpResponse) {
                        // A 200 reply posts getData() unchanged, so a missing body reaches
                        // observers as null. A null message on any other code skips the relogin
                        // check and posts null to error.
                        if (objectHttpResponse.getCode()== 200) {
                            result.postValue(objectHttpResponse.getData());
                        }else if("登录失效".equals(objectHttpResponse.getMsg())){
                            Intent intent=new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(objectHttpResponse.getMsg());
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
