/*
 * Sends edit and delete requests for an express partner record and reports each outcome through
 * LiveData. Each method builds a parameter string with RetrofitClient and passes it, with the
 * token, to the matching service call. The request runs on the io scheduler, and the reply is
 * handled on the main thread. A reply with code 200 posts the literal "success" to result or
 * delResult. A reply whose message equals the fixed text sends the com.evrovel.relogin local
 * broadcast. Any other reply, and any transport failure, ends up in the inherited error LiveData,
 * which both operations share.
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

public class EditPartnerViewModel extends BaseViewModel {

    /**
     * Only ever receives the string "success", never response data, so observers should treat any
     * emission as a finished edit.
     */
    public MutableLiveData<Object> result = new MutableLiveData<>();
    public MutableLiveData<Object> delResult = new MutableLiveData<>();

    /**
     * All fields are forwarded unchanged to getEditExpressParams, and this method does no checking
     * of its own, so empty or null strings reach the request builder as given.
     */
    public void editExpressPartener(String token,int expressId, String expressName, String contacts, int status, String address, String remarks){

        String editExpressParams = RetrofitClient.getClient().getEditExpressParams(expressId,expressName,  contacts,  status,  address,  remarks);

        // The call runs on the io scheduler, disposal also happens there, and every Observer
        // callback below runs on the main thread.
        RetrofitClient.getClient().getService().editExpressPartener(token,editExpressParams).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> objectHttpResponse) {
                        // The code is checked before the message, so a 200 reply counts as success
                        // whatever its text. The literal sits on the left of equals, so a null
                        // message does not throw; it falls to the last branch and posts null to
                        // error.
                        if (objectHttpResponse.getCode()== 200) {
                            result.postValue("success");
                        }else if("登录失效".equals(objectHttpResponse.getMsg())){
                            // The broadcast stays inside the app process; neither result nor error
                            // changes in this branch, so the screen sees nothing unless a receiver
                            // acts on it.
                            Intent intent=new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            error.postValue(objectHttpResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached on network or parsing failures rather than server-side
                        // rejections; getErrorMsg turns the throwable into the text the screen
                        // shows.
                        error.postValue(getErrorMsg(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void deleteExpressPartener(String token,int expressId) {

        // Only the id is needed to build the delete request; the flow after this mirrors
        // editExpressPartener but reports success on delResult.
        String deleteExpressParams = RetrofitClient.getClient().getdeleteExpressParams(expressId);

        RetrofitClient.getClient().getService().deleteExpressPartener(token,deleteExpressParams).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResponse<Object>>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResponse<Object> objectHttpResponse) {
                        // Same ordering as the edit handler: code 200 first, then the relogin
                        // text, then everything else to error.
                        if (objectHttpResponse.getCode()== 200) {
                            delResult.postValue("success");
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
