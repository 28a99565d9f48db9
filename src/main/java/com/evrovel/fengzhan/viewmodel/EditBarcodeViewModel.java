/*
 * Submits an edit for a stock record by supplier, store and tracking number, and reports the
 * result through LiveData. The token goes both into the encoded parameter string and to the
 * service as its own argument, together with a fixed third argument. The call runs on an IO thread
 * and the reply is handled on the main thread. On code 200 the posted text depends on needNotice.
 * The message 登录失效 sends a local broadcast. Other replies and errors go to the inherited error
 * LiveData.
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

public class EditBarcodeViewModel extends BaseViewModel {

    public MutableLiveData<Object> result = new MutableLiveData<>();

    /**
     * Despite its name, this method sends the edit request to editBarcode; callers use it under
     * this name.
     */
    public void addEmployee(String token, int supplierId,int supplierStoreId, String trackingNum, String barcodeRemark,boolean needNotice) {
        // Unlike the sibling view models, the token is also passed into the parameter builder
        // here.
        String paramsData = RetrofitClient.getClient().editBarcodeParams(token, supplierId,supplierStoreId,trackingNum,barcodeRemark,needNotice);
        RetrofitClient.getClient().getService().editBarcode(token, paramsData,"FZ_STOCK_EDIT")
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
                            // needNotice is captured from the method argument, so the success text
                            // reflects the flag of this call. For example, needNotice true posts
                            // "success1" and false posts "success", which lets the observer take a
                            // different path for each.
                            if (needNotice){
                                result.postValue("success1");
                            }else {
                                result.postValue("success");
                            }
                        } else if ("登录失效".equals(value.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            // Non-200 replies post the server message, which can be null.
                            error.postValue(value.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.toString());
                        // The throwable is logged and then converted by getErrorMsg before it
                        // reaches error.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
