/*
 * Fetches the list of express company accounts for the current token and exposes it through
 * result. The token is used twice: it builds the parameter string and also goes into the service
 * call, with "FZ_EXPRESS_ACCOUNT_LIST" as the fixed third argument. A 200 reply posts the list, a
 * reply carrying the relogin text sends a local relogin broadcast, and anything else lands in the
 * inherited error LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ExpressCompanyAccountListViewModel extends BaseViewModel {

    /**
     * Receives the whole list in one emission; there is no paging, and a later call replaces the
     * earlier list.
     */
    public MutableLiveData<List<ExpressCompanyAccountListBean>> result = new MutableLiveData<>();


    public void getExComAccountList(String token){

        // The token is the only input here, so every call for the same session produces the same
        // parameter string.
        String exComAccListParams = RetrofitClient.getClient().getExComAccListParams(token);

        RetrofitClient.getClient().getService().getExComAccountList(token,exComAccListParams, "FZ_EXPRESS_ACCOUNT_LIST").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<List<ExpressCompanyAccountListBean>>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<List<ExpressCompanyAccountListBean>> objectHttpResponse) {
                        // Success depends on the code alone; a null message on a non-200 reply
                        // falls past the equals check and posts null to error.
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
