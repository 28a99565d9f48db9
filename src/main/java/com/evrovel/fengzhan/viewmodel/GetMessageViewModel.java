/*
 * Lists purchasable message packages page by page and submits purchases of them. getMessage sends
 * page, size and keyword parameters and posts the reply data to result. recharege sends goods id,
 * count and price and posts the returned string to rechargeResult. Both run their request on the
 * io scheduler, handle the reply on the main thread, send the com.evrovel.relogin broadcast when
 * the message matches the fixed text, and report other failures through the shared inherited error
 * LiveData.
 */
package com.evrovel.fengzhan.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.BaseViewModel;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.MessageCaseBean;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GetMessageViewModel extends BaseViewModel {

    /**
     * The latest page returned by getMessage; a new search or page replaces it.
     */
    public MutableLiveData<MessageCaseBean> result = new MutableLiveData<>();
    /**
     * Typed String because buyMessage replies with a string payload, which is posted unchanged.
     */
    public MutableLiveData<String> rechargeResult = new MutableLiveData<>();


    /**
     * The keyword is forwarded as given; an empty or null keyword is left for getMessageParams and
     * the server to interpret.
     */
    public void getMessage(String token, int pageNum, int pageSize, String keyword){

        String messageParams = RetrofitClient.getClient().getMessageParams(pageNum,pageSize,keyword);

        // Sends the fixed "FZ_PRODUCT_LIST" string as the third argument, while the purchase call
        // below uses "FZ_MESSAGE_BUY".
        RetrofitClient.getClient().getService().getMessage(token,messageParams, "FZ_PRODUCT_LIST").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<MessageCaseBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<MessageCaseBean> objectHttpResponse) {
                        if (objectHttpResponse.getCode() == 200) {
                            result.postValue(objectHttpResponse.getData());
                        } else if ("登录失效".equals(objectHttpResponse.getMsg())) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(objectHttpResponse.getMsg());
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
     * count and price are plain ints passed directly to getRechargeParams; no total is computed
     * here, and zero or negative values are not rejected.
     */
    public void recharege(String token, int goodsId, int count, int price){
        String rechargeParams = RetrofitClient.getClient().getRechargeParams(goodsId,count,price);


        // Each call starts a new request, so two quick taps submit two purchases; nothing here
        // guards against repeats.
        RetrofitClient.getClient().getService().buyMessage(token,rechargeParams, "FZ_MESSAGE_BUY").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<String>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<String> objectHttpResponse) {
                        if (objectHttpResponse.getCode()== 200) {
                            // Only the data of a 200 reply is published; any other code leaves
                            // rechargeResult untouched and reports through error or the relogin
                            // broadcast.
                            rechargeResult.postValue(objectHttpResponse.getData());
                        }else if("登录失效".equals(objectHttpResponse.getMsg())){
                            Intent intent=new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(objectHttpResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logged before conversion, so the raw failure stays visible even when
                        // getErrorMsg gives a shorter message.
                        Logger.e(e.toString());
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
