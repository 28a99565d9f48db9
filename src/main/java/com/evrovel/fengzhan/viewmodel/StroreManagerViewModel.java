/*
 * Sends three store-manager requests through RetrofitClient's service, each tagged with its own
 * method name, run on the io scheduler and answered on the main thread. A reply counts as success
 * only when its code is 200. Any other code goes to checkError, which either broadcasts a relogin
 * or posts the message. A transport exception is turned into text by getErrorMsg.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.FiledDataBean;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the store details for the store manager screen, and lists or removes the store's pickup
 * sites. Failures go to the inherited error LiveData.
 */
public class StroreManagerViewModel extends BaseViewModel {
    /**
     * Set only from a 200 reply to getStoreInfo; the data is posted as returned, with no null
     * check.
     */
    public MutableLiveData<SotreInfoDetailBean> result = new MutableLiveData<>();
    /**
     * One Gson instance, shared by getFiledData and removeFiledData, serialises their request
     * maps.
     */
    private final Gson gson = new Gson();

    public void getStoreInfo(String token) {
        // The client builds the store-info body from the token itself, while the other two
        // requests build their JSON here.
        String params = RetrofitClient.getClient().getStoreInfoParams(token);
        RetrofitClient.getClient().getService()
                .getStoreInfoDetailPartener(token, params, "FZ_STORE_INFO")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<SotreInfoDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<SotreInfoDetailBean> value) {
                        // A non-200 reply never touches result, so observers keep the last good
                        // details.
                        if (value.getCode() == 200) {
                            result.postValue(value.getData());
                        } else {
                            checkError(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers network and parsing exceptions, which carry no server code and so
                        // skip checkError.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getFiledData(String token, int pageNum, int pageSize) {
        // LinkedHashMap keeps insertion order, so pageNum 1 and pageSize 20 serialise as
        // {"pageNum":1,"pageSize":20}.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        // Unlike getStoreInfo, the body here is the Gson JSON of the map, passed next to the
        // token.
        RetrofitClient.getClient().getService()
                .getFiledDataPartener(token, gson.toJson(map), "FZ_FIELD_LIST")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<FiledDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<FiledDataBean> value) {
                        // The screen shows no site list, so only failures are reported.
                        if (value.getCode() != 200) {
                            checkError(value);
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
     * position is the row of the site in the caller's list; the screen keeps no list, so it is not
     * used here.
     */
    public void removeFiledData(String token, int fieldId, int position) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A fieldId of 7 gives the body {"fieldId":7}.
        map.put("fieldId", fieldId);
        RetrofitClient.getClient().getService()
                .removeFiled(token, gson.toJson(map), "FZ_FIELD_DELETE")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> value) {
                        // A successful delete carries no data and sets nothing, so callers see
                        // only failures.
                        if (value.getCode() != 200) {
                            checkError(value);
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

    // An expired session is signalled only by this exact message text and triggers a relogin
    // broadcast; any other message is posted as an error.
    private void checkError(HttpResponse<?> value) {
        // The constant stands first so a null message falls to the else branch, which then posts
        // null to error.
        if ("登录失效".equals(value.getMsg())) {
            Intent intent = new Intent("com.evrovel.relogin");
            // The application context lets the broadcast go out even if the screen has ended; only
            // receivers registered with LocalBroadcastManager in this process get it.
            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
        } else {
            error.postValue(value.getMsg());
        }
    }
}
