/*
 * Lets a user look up a waybill by typed or scanned code, pick one of several matches, choose a
 * reason from a group of radio buttons and submit it to the server. Lookups and submissions run as
 * tasks on MyThreadPool. Their outcomes come back to the main thread through two MediatorLiveData
 * fields observed in initData: stockMediatorLiveData for lookup results and errorMsg for failures.
 * currentStock holds the waybill taken from the last lookup, and thck submits only while the text
 * field still equals its code. scanPaused is set while the multi-match dialog is open, so
 * handleScanData ignores camera scans until onDanhaoSelect or onDismiss clears it.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.dialog.SelectDanhaoDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ThckActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SelectDanhaoDialog.SelectDanhaoInterface {

    /**
     * Waybill taken from the last lookup. It is set only when its status is not 2, -1 or -2, and
     * thck compares its code with the field text before submitting.
     */
    private Stock currentStock;
    EditText danhao;
    LinearLayout ll2;

    /**
     * Worker threads post a message here. The observer hides the progress dialog, shows the
     * message and clears the field.
     */
    MediatorLiveData<String> errorMsg;
    /**
     * Carries the filtered lookup list from getBillInfo to the main thread. A single entry is
     * taken directly, while several open a selection dialog.
     */
    private MediatorLiveData<List<Stock>> stockMediatorLiveData;


    @Override
    public int getResID() {
        if (DeviceUtil.isX9()) {
            return R.layout.thck;
        } else {
            return R.layout.thck2;
        }

    }


    @Override
    public void initData() {
        overrideAnimation = false;
        initRegex();
        initSound2();

        danhao = findViewById(R.id.danhao);
        // Limits typed input to ASCII letters and digits, so the key listener drops any other
        // character.
        danhao.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));

        danhao.setOnEditorActionListener((v, actionId, event) -> {

            // Every action other than done is also consumed, because the listener returns true on
            // all paths.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyBoardUtils.closeKeybord(danhao);
                // Empty input only shows a toast, and no lookup starts.
                if (danhao.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    return true;
                }
                // Text that fails danhao_regex gets the same toast and scanError feedback as a bad
                // camera scan in handleScanData.
                if (!danhao.getText().toString().matches(danhao_regex)) {
                    ToastUtil.getInstance().showCenter("非运单条码");
                    scanError();
                    return true;
                }
                getBillInfo(danhao.getText().toString());
            }
            return true;
        });


        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showError(s);
                // Clearing the field also stops a later thck call, which rejects empty text, until
                // a new lookup fills it again.
                danhao.getText().clear();
            }
        });

        ll2 = findViewById(R.id.ll2);
        // Each RadioButton child of ll2 gets this activity as its listener, so onCheckedChanged
        // can keep at most one checked. Children of other types are skipped.
        int childCount = ll2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = ll2.getChildAt(i);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setOnCheckedChangeListener(this);
            }
        }

        stockMediatorLiveData = new MediatorLiveData<>();
        stockMediatorLiveData.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> list) {
                dismissProgress();
                // Any result ends the pause. The pause is set again below only when the selection
                // dialog opens.
                scanPaused = false;
                if (list == null) {
                    return;
                }
                // Several matches open SelectDanhaoDialog and pause scanning, and the chosen entry
                // later arrives in onDanhaoSelect.
                if (list.size() > 1) {
                    scanPaused = true;
                    SelectDanhaoDialog.showDialog(ThckActivity.this, (ArrayList<Stock>) list).setSelectDanhaoInterface(ThckActivity.this);
                    return;
                } else {
                    // The list holds at least one entry here, because getBillInfo's filtering
                    // never empties a non-empty list. Status 2, -1 or -2 only shows a toast and
                    // leaves currentStock unchanged.
                    if (list.get(0).getWaybillStatus() == 2) {
                        ToastUtil.getInstance().showCenter("此运单已出库");
                        return;
                    } else if (list.get(0).getWaybillStatus() == -1) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    } else if (list.get(0).getWaybillStatus() == -2) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    } else {
                        currentStock = list.get(0);
                        // Writing the code back into the field makes the text equal currentStock's
                        // code, which thck requires. The cursor then moves to the end.
                        danhao.setText(currentStock.getWaybillCode());
                        danhao.setSelection(danhao.getText().length());
                    }
                }
            }
        });

    }


    @Override
    public void handleScanData(String qrCode) {
        // After the base handler, the method returns early while a camera scan is paused or while
        // a request's progress dialog is showing, so one scan cannot start a second lookup.
        super.handleScanData(qrCode);
        if (captureManager != null && scanPaused) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (captureManager != null) {
            didi();
        }
        if (!qrCode.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        getBillInfo(qrCode);
    }


    public void getBillInfo(String billcode) {

        // The errorMsg or stockMediatorLiveData observer hides this dialog when a result arrives.
        showProgress("正在获取运单信息", false);
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(),
                () -> {
                    // The call runs synchronously with execute on the pool thread, so results
                    // reach the UI only through postValue.
                    Call<HttpResponse<KcResponse>> call = RetrofitClient.getClient().getBillInfo2(billcode);
                    try {
                        Response<HttpResponse<KcResponse>> response = call.execute();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getCode() == 200) {
                                    // A 200 reply with no data, no list or an empty list counts as
                                    // not found.
                                    if (response.body().getData() == null || response.body().getData().getList() == null || response.body().getData().getList().size() <= 0) {
                                        ycqzy();
                                        errorMsg.postValue("运单信息不存在");
                                        return;
                                    }
                                    List<Stock> list = response.body().getData().getList();
                                    if (list != null && list.size() > 0) {
                                        // If every waybill is already out, keep only the first; otherwise drop the ones already out
                                        boolean allOut = true;
                                        for (Stock stock : list
                                        ) {
                                            if (stock.getWaybillStatus() != 2) {
                                                allOut = false;
                                            }
                                        }
                                        // Example: statuses [2, 2] keep only the first entry, and
                                        // the observer reports it as already out. [2, 1, 0]
                                        // becomes [1, 0] and opens the selection dialog. [2, 1]
                                        // becomes [1], which is taken directly.
                                        if (allOut) {
                                            Stock first = list.get(0);
                                            list.clear();
                                            list.add(first);

                                        } else {
                                            Iterator<Stock> iterator = list.iterator();
                                            while (iterator.hasNext()) {
                                                Stock stock = iterator.next();
                                                if (stock.getWaybillStatus() == 2) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    }
                                    stockMediatorLiveData.postValue(list);

                                } else {
                                    // A non-200 reply whose message equals the login-expired text
                                    // sends a local broadcast with action com.evrovel.relogin
                                    // instead of posting an error. Any other non-200 message goes
                                    // to errorMsg.
                                    if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                        Intent reLoginIntent = new Intent("com.evrovel.relogin");
                                        LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(reLoginIntent);
                                    } else {
                                        errorMsg.postValue(response.body().getMsg());
                                    }
                                }
                            } else {
                                // A missing body, a failed HTTP status and an IOException all
                                // report the same network error text.
                                errorMsg.postValue("网络异常");
                            }
                        } else {
                            errorMsg.postValue("网络异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMsg.postValue("网络异常");
                    }
                });
        MyThreadPool.getInstance().addTask(task);
    }


    /**
     * Returns the label of the first checked RadioButton in ll2, or null when none is checked.
     */
    public String getReason() {
        int childCount = ll2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = ll2.getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) childAt;
                if (radioButton.isChecked()) {
                    return radioButton.getText().toString();
                }
            }
        }
        return null;
    }

    public void thck(View view) {
        // Empty text is rejected here, before the currentStock check.
        if (TextUtils.isEmpty(danhao.getText().toString())) {
            ToastUtil.getInstance().showCenter("请输入单号");
            return;
        }

        // The typed text must match currentStock, so a stale stock from an earlier lookup is
        // not submitted.
        if (currentStock == null || !TextUtils.equals(danhao.getText().toString(), currentStock.getWaybillCode())) {
            ToastUtil.getInstance().showCenter("没有获取到运单信息，请重新扫描");
            return;
        }
        // reason is null when no radio button is checked and is passed to the request unchanged.
        String reason = getReason();
        Stock stock = currentStock;

        showProgress("正在提交数据", true);
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(),
                () -> {
                    // The stock and the reason are read on the main thread when the button is
                    // tapped, not when the task runs.
                    Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().thck(stock.getWaybillCode(), stock.getExpressId(), reason);
                    try {
                        Response<HttpResponse<UploadDataResponse>> response = call.execute();
                        // Unlike getBillInfo, a failed HTTP status posts the response's own status
                        // message rather than the fixed network error text.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getCode() == 200) {
                                // Success goes through done instead of errorMsg. done clears the
                                // field, so a repeat submit needs a new lookup.
                                done();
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
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Shows the success toast, clears the field and hides the progress dialog on the main thread.
     * The lifecycle check skips all of this once the activity is destroyed.
     */
    public void done() {
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                ToastUtil.getInstance().showCenter("操作成功");
                danhao.getText().clear();
                dismissProgress();
            }
        }));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check event acts here. Unchecking each other RadioButton in ll2 calls this method
        // again with isChecked false, and that call does nothing.
        if (isChecked) {
            int childCount = ll2.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = ll2.getChildAt(i);
                if (childAt instanceof RadioButton) {
                    if (childAt != buttonView) {
                        ((RadioButton) childAt).setChecked(false);
                    }
                }
            }
        }

    }

    @Override
    public void onDanhaoSelect(Stock stock) {
        // SelectDanhaoDialog calls this with the chosen entry. Scanning resumes whatever the
        // status, and the status checks match the single-result case in the stockMediatorLiveData
        // observer.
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
        } else {
            currentStock = stock;
            danhao.setText(currentStock.getWaybillCode());
            danhao.setSelection(danhao.getText().length());
        }

    }

    @Override
    public void onDismiss() {
        scanPaused = false;
    }
}
