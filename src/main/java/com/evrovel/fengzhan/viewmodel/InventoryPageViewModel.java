/*
 * Loads today's stock scan summary and searches barcode stock detail, each into its own LiveData.
 * queryTodayStock needs only the token. queryBarcodeDetail forwards paging, filter, sort and date
 * arguments to getBarcodeDetailParams in one call. Both run on the io scheduler, handle the reply
 * on the main thread, and send the com.evrovel.relogin broadcast for the fixed session text. Other
 * failures from either query go to the shared inherited error LiveData, so an observer cannot tell
 * which query failed.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.InventoryPageData;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InventoryPageViewModel extends BaseViewModel {
    /**
     * The summary from queryTodayStock; each success overwrites it.
     */
    public MutableLiveData<InventoryPageData> result=new MutableLiveData<>();
    /**
     * Holds the latest page of the barcode search; a new search or page replaces it rather than
     * adding to it.
     */
    public MutableLiveData<BarcodeDetailBean> queryResult=new MutableLiveData<>();


    /**
     * The token both builds the parameter string and authorises the call, so no other input
     * changes what is asked for.
     */
    public void queryTodayStock(String token){

        String todayStockParams = RetrofitClient.getClient().getTodayStockParams(token);

        RetrofitClient.getClient().getService().getTodayStock(token,todayStockParams, "FZ_STOCK_TODAY_SCAN").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<InventoryPageData>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<InventoryPageData> parametersBeanHttpResponse) {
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
     * The boxed Integer and String arguments may be null and are passed on unchanged. Which
     * filters or sort settings count as unset is decided by getBarcodeDetailParams and the server,
     * not here. startDate and endDate are not parsed or ordered in this method.
     */
    public void queryBarcodeDetail(String token, int pageNum, int pageSize,
                                   Integer warehouseId, String barcode,String goodsName,String spec,String unit, Integer sortField, Integer sortMode, String startDate, String endDate,String keyword) {
        // The token is also placed inside the parameter string as well as being sent separately on
        // the call below.
        String barcodeDetailParams=RetrofitClient.getClient().getBarcodeDetailParams(token,pageNum,pageSize,warehouseId,barcode,goodsName,spec,unit,sortField,sortMode,startDate,endDate,keyword);

        RetrofitClient.getClient().getService().getBarcodeDetail(token,barcodeDetailParams, "FZ_STOCK_QUERY").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<BarcodeDetailBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<BarcodeDetailBean> parametersBeanHttpResponse) {
                        // Only code 200 posts to queryResult, so a failed search leaves the
                        // previous results on screen while error is updated.
                        if (parametersBeanHttpResponse.getCode() == 200) {
                            queryResult.postValue(parametersBeanHttpResponse.getData());
                        } else if ("登录失效".equals(parametersBeanHttpResponse.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(parametersBeanHttpResponse.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logged before conversion, unlike queryTodayStock's handler, which only
                        // posts the converted message.
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
