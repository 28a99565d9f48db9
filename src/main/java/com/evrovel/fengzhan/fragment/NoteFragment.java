/*
 * Shows one of three kinds of notice records for a stock item in a single list. initData reads a
 * stock and a type (0, 1 or 2) from the fragment arguments, creates the matching LiveData with an
 * observer that installs a new adapter, and starts the matching fetch. Each fetch runs a blocking
 * Retrofit call as a task on a shared thread pool and hands results back with postValue, so
 * observers run on the main thread. Failures go to errorMsg, whose observer shows them as a
 * centered toast.
 */
package com.evrovel.fengzhan.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NotifyInfoAdapter;
import com.evrovel.fengzhan.adapter.NotifyInfoAdapter2;
import com.evrovel.fengzhan.adapter.NotifyInfoAdapter3;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.NotifyInfo;
import com.evrovel.fengzhan.bean.NotifyResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.SyncData;
import com.evrovel.fengzhan.bean.SyncDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NoteFragment extends BaseFragment {

    private RecyclerView list;
    private Stock stock;
    private int type;
    /**
     * Holds the type 1 result; it is created only when type is 1 and stays null otherwise.
     */
    private MediatorLiveData<NotifyResponse> notifyResponse;
    /**
     * Holds the type 2 list; it is created only when type is 2.
     */
    private MediatorLiveData<List<SyncData>> syncData;
    /**
     * One error channel for all three fetches, created before any fetch starts so a failing task
     * always has somewhere to post.
     */
    private MediatorLiveData<String> errorMsg;
    @Override
    public void initData(View inflate) {
        // Needs an arguments bundle with a Parcelable "data" stock and an int "type"; the fetch
        // tasks read fields of stock on the pool thread.
        stock = getArguments().getParcelable("data");
        type = getArguments().getInt("type");
        list = (RecyclerView) inflate.findViewById(R.id.list);
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // "无数据" is posted only by the type 2 fetch when the reply has no data, and it is
                // skipped here, so that case leaves the list empty without a toast.
                if (!TextUtils.equals(s, "无数据")) {
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // A type other than 0, 1 or 2 creates no LiveData and starts no fetch, so the list never
        // gets an adapter.
        if (type == 0) {
            notifyInfo = new MediatorLiveData<>();
            // Every new value builds a fresh adapter instead of updating the old one.
            notifyInfo.observe(this, notifyInfos -> {
                NotifyInfoAdapter adapter = new NotifyInfoAdapter(notifyInfos);
                list.setAdapter(adapter);
            });
            getNotifyInfo();
        } else if (type == 1) {
            notifyResponse = new MediatorLiveData<>();
            notifyResponse.observe(this, notifyResponse -> {
                NotifyInfoAdapter2 adapter = new NotifyInfoAdapter2(notifyResponse.getNoticeList());
                list.setAdapter(adapter);
            });
            getNotifyInfo2();
        } else if (type == 2) {
            syncData = new MediatorLiveData<>();
            // The lambda parameter shadows the list field, which is why the next line uses
            // this.list.
            syncData.observe(this, list -> {
                NotifyInfoAdapter3 adapter = new NotifyInfoAdapter3(list);
                this.list.setAdapter(adapter);
            });
            getNotifyInfo3();
        }
    }

    /**
     * Holds the type 0 result; it is created only when type is 0.
     */
    private MediatorLiveData<List<NotifyInfo>> notifyInfo;
    /**
     * Queries by waybill code and express id. A 200 reply with data fills notifyInfo, a 200 reply
     * without data posts "运单信息不存在", other codes post the server message, and a failed HTTP status
     * or IOException posts "网络异常".
     */
    public void getNotifyInfo() {
        RunWithPriority.JudgeRunnable mRunnable = new RunWithPriority.JudgeRunnable() {
            @Override
            public void run() {
                Call<HttpResponse<List<NotifyInfo>>> notifyInfo = RetrofitClient.getClient().getNotifyInfo(stock.getWaybillCode(), stock.getExpressId());
                try {
                    Response<HttpResponse<List<NotifyInfo>>> response = notifyInfo.execute();
                    if (response.isSuccessful()) {
                        // A successful reply with a null body posts nothing, so neither a list nor
                        // a toast appears.
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    NoteFragment.this.notifyInfo.postValue(response.body().getData());
                                } else {
                                    errorMsg.postValue("运单信息不存在");
                                }
                            } else {
                                // A "登录失效" reply posts no error message. It sends the local
                                // relogin broadcast instead, so the session expiry is handled by
                                // whatever receiver listens for "com.evrovel.relogin".
                                if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                    Intent intent = new Intent("com.evrovel.relogin");
                                    LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                                } else {
                                    errorMsg.postValue(response.body().getMsg());
                                }
                            }
                        }
                    } else {
                        errorMsg.postValue("网络异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
            }
        };
        // The task is given the current time as its priority value and queued on the shared pool,
        // which keeps the blocking execute() off the main thread.
        RunWithPriority mPriorityRunnable = new RunWithPriority(System.currentTimeMillis(), mRunnable);
        MyThreadPool.getInstance().addTask(mPriorityRunnable);
    }

    public void getNotifyInfo2() {
        RunWithPriority.JudgeRunnable mRunnable = new RunWithPriority.JudgeRunnable() {
            @Override
            public void run() {
                // Type 1 looks up notices by stock id alone, and its observer shows only the
                // notice list inside the response.
                Call<HttpResponse<NotifyResponse>> notifyInfo2 = RetrofitClient.getClient().getNotifyInfo2(stock.getStockId());
                try {
                    Response<HttpResponse<NotifyResponse>> response = notifyInfo2.execute();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    NoteFragment.this.notifyResponse.postValue(response.body().getData());
                                } else {
                                    errorMsg.postValue("运单信息不存在");
                                }
                            } else {
                                if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                    Intent intent = new Intent("com.evrovel.relogin");
                                    LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                                } else {
                                    errorMsg.postValue(response.body().getMsg());
                                }
                            }
                        }
                    } else {
                        errorMsg.postValue("网络异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
            }
        };
        RunWithPriority mPriorityRunnable = new RunWithPriority(System.currentTimeMillis(), mRunnable);
        MyThreadPool.getInstance().addTask(mPriorityRunnable);
    }

    public void getNotifyInfo3() {
        RunWithPriority.JudgeRunnable mRunnable = new RunWithPriority.JudgeRunnable() {
            @Override
            public void run() {
                // Passes express id first and waybill code second, the reverse of the argument
                // order in getNotifyInfo.
                Call<HttpResponse<SyncDataResponse>> call = RetrofitClient.getClient().syncData3(stock.getExpressId(), stock.getWaybillCode());
                try {
                    Response<HttpResponse<SyncDataResponse>> response = call.execute();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    NoteFragment.this.syncData.postValue(response.body().getData().getList());
                                } else {
                                    // This message is filtered out by the errorMsg observer, so an
                                    // empty type 2 reply is silent.
                                    errorMsg.postValue("无数据");
                                }
                            } else {
                                // Unlike the other two fetches, there is no relogin broadcast
                                // here: every non-200 message, including "登录失效", is shown as a
                                // toast.
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }
                    } else {
                        errorMsg.postValue("网络异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
            }
        };
        RunWithPriority mPriorityRunnable = new RunWithPriority(System.currentTimeMillis(), mRunnable);
        MyThreadPool.getInstance().addTask(mPriorityRunnable);
    }

    @Override
    public int getFragmentID() {
        // initData looks up R.id.list in the view it receives, so that id has to be present in the
        // inflated view.
        return R.layout.note_layout;
    }
}
