/*
 * Builds a batch of waybills for a reminder request, by scan or typed number, and submits it to
 * the server. A number from the scanner or from the editor's Done action goes to getBillInfo,
 * which queries on a pool thread and posts either the matching stocks or an error message to
 * LiveData. The stock observer adds a single match to the adapter after status checks. When there
 * are several matches, it opens SelectDanhaoDialog and pauses scanning until onDanhaoSelect or
 * onDismiss clears scanPaused. cuiqu sends the adapter's stockList and, on success, clears the
 * batch on the UI thread.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.CqAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SelectDanhaoDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CqActivity extends BaseActivity implements SelectDanhaoDialog.SelectDanhaoInterface {
    private MediatorLiveData<List<Stock>> stockMediatorLiveData;
    private MediatorLiveData<String> errorMsg;
    private RecyclerView list;
    private EditText danhao_edit;
    private CqAdapter adapter;
    private TextView num;

    @Override
    public int getResID() {
        // Two layouts are chosen by device type. Both must hold every id looked up in initData.
        if (DeviceUtil.isX9()) {
            return R.layout.cq;
        } else {
            return R.layout.cq2;
        }
    }

    @Override
    public void initData() {
        overrideAnimation = false;
        initRegex();
        initSound2();
        stockMediatorLiveData = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        num = findViewById(R.id.num);
        danhao_edit = findViewById(R.id.danhao);
        // The editor accepts only ASCII digits and letters.
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        list = findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getContext());
        list.setLayoutManager(linearLayoutManager);
        // 80 dp is converted to pixels for the screen density, for example 160 px at density 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(4, height));
        adapter = new CqAdapter(new ArrayList<>());
        list.setAdapter(adapter);
        danhao_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done with a non-empty field starts a lookup. Returning true marks every
                // editor action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (danhao_edit.getText().length() > 0) {
                        getBillInfo(danhao_edit.getText().toString());
                    }
                }
                return true;
            }
        });
        stockMediatorLiveData.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> list) {
                dismissProgress();
                // Scanning is resumed on every reply and paused again only while the selection
                // dialog is open.
                scanPaused = false;
                // getBillInfo posts only non-empty lists, so the else branch always has an element
                // at index 0.
                if (list.size() > 1) {
                    //弹框选择运单号
                    scanPaused = true;
                    SelectDanhaoDialog dialog = SelectDanhaoDialog.showDialog(CqActivity.this, (ArrayList<Stock>) list);
                    dialog.setSelectDanhaoInterface(CqActivity.this);
                } else {
                    // Status 2 (already out of stock) and statuses -2 and -1 are rejected. Every
                    // other status is added to the batch.
                    if (list.get(0).getWaybillStatus() == 2) {
                        ToastUtil.getInstance().showCenter("此运单已出库");
                        return;
                    } else if (list.get(0).getWaybillStatus() == -2) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    } else if (list.get(0).getWaybillStatus() == -1) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    }
                    add(list.get(0));
                }
            }
        });
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                showToast(s);
            }
        });
    }

    @Override
    public void handleScanData(String colde) {
        super.handleScanData(colde);
        // With a camera capture manager, scans are ignored while the dialog is open. With or
        // without one, scans are ignored while the progress dialog shows, so only one lookup runs
        // at a time. The confirm sound plays only in camera mode, and a code that fails the
        // waybill pattern gets the error sound.
        if (captureManager != null) {
            if (scanPaused) {
                return;
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (captureManager != null) {
            didi();
        }
        if (!colde.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        danhao_edit.setText(colde);
        danhao_edit.setSelection(danhao_edit.getText().length());
        getBillInfo(colde);
    }

    public void getBillInfo(String billNo) {
        showProgress("正在获取运单信息", true);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<KcResponse>> call = RetrofitClient.getClient().getBillInfo2(billNo);
            try {
                Response<HttpResponse<KcResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            // A missing or empty list is reported as not found, which keeps the
                            // observer's index-0 access valid.
                            if (response.body().getData() != null && response.body().getData().getList() != null && response.body().getData().getList().size() > 0) {
                                stockMediatorLiveData.postValue(response.body().getData().getList());
                            } else {
                                errorMsg.postValue("运单信息不存在");
                            }
                        } else {
                            // A session-expired message is turned into a local
                            // "com.evrovel.relogin" broadcast, and no error message is posted on
                            // this path.
                            if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }


    public void add(Stock stock) {
        // adapter.contains rejects a waybill already in the batch. After a successful add, the
        // label shows the new count, for example "发送催取（3）".
        if (adapter.contains(stock)) {
            ToastUtil.getInstance().showCenter("运单号重复！");
            return;
        }
        adapter.add(stock);
        danhao_edit.getText().clear();
        num.setText("发送催取（" + adapter.getItemCount() + "）");
    }

    public void cuiqu(View view) {
        // An empty batch sends nothing.
        if (adapter.getItemCount() == 0) {
            return;
        }
        showProgress("正在操作中。。。", true);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            // The adapter's own list is passed to the request and read from the worker thread.
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cq(adapter.stockList);
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        // Success runs on the UI thread. The lifecycle check skips the clear and
                        // the toast once the activity is below CREATED, that is, after it has been
                        // destroyed.
                        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                                dismissProgress();
                                clear(null);
                                ToastUtil.getInstance().showCenter("催取成功");
                            }
                        }));
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * clear takes a View so a layout click can call it. cuiqu calls it with null.
     */
    public void clear(View view) {
        adapter.clear();
        danhao_edit.getText().clear();
        num.setText("发送催取（0）");
    }

    public void gotoCqSetting(View view) {
        startActivity(new Intent(this, CqSettingActivity.class));
    }

    @Override
    public void onDanhaoSelect(Stock stock) {
        // Scanning resumes before the status checks, so a rejected choice also re-enables scans.
        // The status rules match those in the stock observer.
        scanPaused = false;
        if (stock.getWaybillStatus() == 2) {
            ToastUtil.getInstance().showCenter("此运单已出库");
            return;
        } else if (stock.getWaybillStatus() == -1) {
            ToastUtil.getInstance().showCenter("此运单状态异常");
            return;
        } else if (stock.getWaybillStatus() == -2) {
            ToastUtil.getInstance().showCenter("此运单状态异常");
            return;
        }
        add(stock);
    }

    @Override
    public void onDismiss() {
        scanPaused = false;
    }
}
