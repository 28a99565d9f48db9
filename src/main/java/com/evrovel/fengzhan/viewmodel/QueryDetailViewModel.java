/*
 * Runs two independent server operations: a paged barcode detail query and a scanned-data upload.
 * Each builds its parameter string through RetrofitClient and sends it with a fixed request tag on
 * the RxJava io scheduler; the reply is handled on the main thread. Query results go to result,
 * and query errors go to the inherited error LiveData. Upload results go to uploadData, and upload
 * failures go to uploadError, so a screen can watch the two outcomes separately. In both, the
 * session-expired message sends the local relogin broadcast instead of reporting an error.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QueryDetailViewModel extends BaseViewModel {
    public MutableLiveData<BarcodeDetailBean> result = new MutableLiveData<>();
    public MutableLiveData<UploadDataResponse> uploadData = new MutableLiveData<>();
    /**
     * Carries only upload failures, both server messages and transport errors; query failures
     * never land here.
     */
    public MutableLiveData<String> uploadError = new MutableLiveData<>();

    /**
     * 查询条码详情
     *
     * @param empId    员工id
     * @param pageNum  当前页
     * @param pageSize 页面大小
     */
    public void queryBarcodeDetail(String empId, int pageNum, int pageSize, Integer mode, String barcode,
                                   String productNumber, String warehouse, String location, Integer goodsState,
                                   Integer queryDimension, String startTime, String endTime, String fzConditionValue) {
        // Every filter argument is handed to the params builder in declared order. mode,
        // goodsState and queryDimension are Integer, so callers can pass null for them.
        String params = RetrofitClient.getClient().getBarcodeDetailParams(empId, pageNum, pageSize, mode, barcode, productNumber,
                warehouse, location, goodsState, queryDimension, startTime, endTime, fzConditionValue);
        RetrofitClient.getClient().getService()
                .getBarcodeDetail(empId, params, "FZ_STOCK_QUERY")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<BarcodeDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<BarcodeDetailBean> value) {
                        // Code 200 posts the page data unchanged.
                        if (value.getCode() == 200) {
                            BarcodeDetailBean data = value.getData();
                            result.postValue(data);
                        } else {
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
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 数据上传
     *
     * @param fzArea        所选区域id
     * @param qty           数量
     * @param empId         员工id
     * @param lot           批次
     * @param inOrOut       入或者出
     * @param status        状态
     * @param sbarcodeRules 条码
     * @param fzRemark      备注
     * @param fzLatitude    经度
     */
    public void uploadData(String fzArea, String qty, String empId, String lot, String inOrOut,
                           String status, String sbarcodeRules, String fzRemark, String fzLatitude) {
        // A successful upload posts the server's UploadDataResponse as is, with no further
        // mapping.
        String params = RetrofitClient.getClient().getUploadData(fzArea, qty, empId, lot, inOrOut,
                status, sbarcodeRules, fzRemark, fzLatitude);
        // Unlike the query, the first argument to the service is the area id fzArea, not the
        // employee id.
        RetrofitClient.getClient().getService()
                .uploadData1(fzArea, params, "FZ_SCAN_DATA_UPLOAD")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<UploadDataResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<UploadDataResponse> value) {
                        if (value.getCode() == 200) {
                            uploadData.postValue(value.getData());
                        } else {
                            // Same expired-session check as the query, but other messages go to
                            // uploadError rather than error.
                            if ("登录失效".equals(value.getMsg())) {
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            } else {
                                uploadError.postValue(value.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures are logged and then reported through uploadError as
                        // well.
                        Logger.e(e.toString());
                        uploadError.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
