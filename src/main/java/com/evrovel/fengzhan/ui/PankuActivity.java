/*
 * Runs a shelf stock-check screen. A shelf code, typed or scanned, loads that shelf's in-stock
 * list from the server into the adapter. Each waybill code after that is either marked as checked
 * on the spot or looked up on the server. Server calls run on MyThreadPool and report back through
 * three MediatorLiveData: stockList carries a new shelf list, stockMediatorLiveData carries lookup
 * results, and errorMsg carries messages plus the "执行完毕" completion signal; their main-thread
 * observers close the progress dialog. A waybill found on another shelf can be moved to the
 * current one with yiku, and pdck/chuku send every still-unchecked item in one batch. total and
 * panku_num back the counter text in num, and a shelf code must be entered before any waybill code
 * is accepted.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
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
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.PankuAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.PankuResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.PankuDialog;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PankuActivity extends BaseActivity implements SelectDanhaoDialog.SelectDanhaoInterface {

    private RecyclerView list;
    private EditText danhao_edit, huojia_edit;

    private TextView num;
    private int panku_num, total;

    private PankuAdapter adapter;

    private MediatorLiveData<String> errorMsg;
    private MediatorLiveData<List<Stock>> stockList;
    private MediatorLiveData<List<Stock>> stockMediatorLiveData;

    @Override
    public int getResID() {
        // The layout is chosen by DeviceUtil.isX9(), so both layouts have to provide every id
        // looked up in initData.
        return (DeviceUtil.isX9() ? R.layout.panku : R.layout.panku2);
    }

    @Override
    public void initData() {
        // These base-class setup calls run before the listeners below are attached; the listeners
        // match input against danhao_regex and shelfCode_regex.
        overrideAnimation = false;
        initRegex();
        initSound2();

        list = findViewById(R.id.list);
        num = findViewById(R.id.panku_num);

        danhao_edit = findViewById(R.id.danhao_edit);
        // Typed input is limited to ASCII letters and digits; the shelf field below also allows
        // '-'.
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        // Returns true for every editor action, so the IME never handles one itself; only Done
        // triggers the checks.
        danhao_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The shelf value is trimmed, so a shelf field holding only spaces counts as
                    // empty and blocks the lookup.
                    if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                        ToastUtil.getInstance().showCenter("请先录入货架号");
                        scanError();
                        return true;
                    }

                    // The code is not trimmed, and String.matches needs the whole string to match
                    // danhao_regex.
                    String code = danhao_edit.getText().toString();

                    if (!code.matches(danhao_regex)) {
                        ToastUtil.getInstance().showCenter("非运单条码");
                        scanError();

                    } else {
                        getBillInfo(code);
                    }
                }
                return true;
            }
        });

        huojia_edit = findViewById(R.id.huojia_edit);
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        huojia_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Here the empty check uses the untrimmed text, so a blank-but-spaced value gets
                // past it and is rejected by the regex instead.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyBoardUtils.closeKeybord(huojia_edit);
                    if (TextUtils.isEmpty(huojia_edit.getText().toString())) {
                        ToastUtil.getInstance().showCenter("请输入货架号");
                        return true;
                    }

                    if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
                        ToastUtil.getInstance().showCenter("货架号不正确");
                        scanError();
                        return true;
                    }

                    // The counters are not reset here; the stockList observer resets them when the
                    // new list arrives.
                    getHuojiaInfo(huojia_edit.getText().toString());
                }
                return true;
            }
        });

        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // 170 dp is converted to pixels for the item decoration; for example, at a display density
        // of 2.0 this gives 340 px.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
        list.setHasFixedSize(true);
        list.addItemDecoration(new VerticalSpaceItemDecoration(4, space));
        // The adapter starts empty and is filled by the stockList observer once a shelf list has
        // loaded.
        adapter = new PankuAdapter(this, new ArrayList<>(), list);
        list.setAdapter(adapter);

        // Worker threads fill these with postValue. LiveData delivers the values on the main
        // thread, and only while this activity is at least STARTED.
        stockMediatorLiveData = new MediatorLiveData<>();
        stockList = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                // "执行完毕" is posted by chuku after it has updated item statuses, so it triggers a
                // redraw instead of a toast; any other string is shown as a message.
                if (TextUtils.equals(s, "执行完毕"))//盘库完成
                {
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });

        stockList.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                dismissProgress();
                // A null list counts as an empty shelf. panku_num restarts at 0 with every new
                // shelf list.
                if (stocks != null)
                    total = stocks.size();
                else
                    total = 0;
                panku_num = 0;
                adapter.changeData(stocks);
                num.setText("在库：" + total + "，盘点：0");

                // Focus moves to the code field so the next typed waybill code goes there.
                danhao_edit.requestFocus();
            }
        });

        stockMediatorLiveData.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                dismissProgress();
                // scanPaused is cleared on every result and set again only when the chooser dialog
                // opens, so scans are ignored while the user picks an entry.
                scanPaused = false;
                if (stocks == null)
                    return;
                // Several matches open SelectDanhaoDialog, and the choice comes back through
                // onDanhaoSelect. The cast requires the posted list to be an ArrayList.
                if (stocks.size() > 1) {
                    scanPaused = true;
                    SelectDanhaoDialog.showDialog(PankuActivity.this, (ArrayList<Stock>) stocks).setSelectDanhaoInterface(PankuActivity.this);
                } else {
                    // get(0) is reached only with a non-empty list, because getBillInfo posts only
                    // lists with size > 0.
                    Stock s = stocks.get(0);
                    // Status 2, -1 and -2 stop with a toast; any other status goes on to the shelf
                    // comparison.
                    if (s.getWaybillStatus() == 2) {
                        ToastUtil.getInstance().showCenter("此运单已出库");
                        return;
                    }
                    if (s.getWaybillStatus() == -1) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    }
                    if (s.getWaybillStatus() == -2) {
                        ToastUtil.getInstance().showCenter("此运单状态异常");
                        return;
                    }

                    if (TextUtils.equals(huojia_edit.getText().toString().trim(), s.getShelfCode())) {
                        if (adapter.contains(s)) {
                            // panku_num grows only when changeStatus returns true, so the counter
                            // follows what the adapter reports.
                            if (adapter.changeStatus(s)) panku_num++;
                            num.setText("在库：" + total + "，盘点：" + panku_num);
                        }
                    } else {
                        // If the item belongs to another shelf, the dialog shows that shelf code,
                        // and confirming calls yiku to move the item onto the current shelf.
                        PankuDialog.showDialog(PankuActivity.this, s.getShelfCode(), 0, true).setYikuListener(new PankuDialog.YikuListener() {
                            @Override
                            public void onYiku() {
                                yiku(s);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * 移库成功
     *
     * @param stock 运单信息
     */
    public void yikuSuccess(Stock stock) {
        // Called from the worker thread in yiku, so the UI work is posted to the main thread. The
        // lifecycle check skips it once the activity is destroyed, since isAtLeast(CREATED) is
        // false only in DESTROYED.
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                dismissProgress();
                // Status 1 marks the moved item as checked. It is added to the list and counted in
                // both the new total and panku_num.
                stock.setStatus(1);

                adapter.add(stock);
                total = adapter.getItemCount();
                panku_num++;
                num.setText("在库：" + total + "，盘点：" + panku_num);
            }
        }));
    }

    public void yiku(Stock stock) {
        showProgress("正在移库中", true);
        // The pick code is rewritten by replacing the first occurrence of the old shelf code with
        // the current one. For example, shelf "A-01", pick code "A-01-5" and current shelf "B-02"
        // give "B-02-5". replaceFirst treats the old shelf code as a regular expression.
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Log.e("sad", stock.getShelfCode() + "  " + stock.getPickCode());
            String s = stock.getPickCode().replaceFirst(stock.getShelfCode(), huojia_edit.getText().toString().trim());
            stock.setPickCode(s);
            stock.setShelfCode(huojia_edit.getText().toString().trim());
            Log.e("sad", stock.getShelfCode() + "  " + stock.getPickCode());
            // The call sends the waybill code, the new pick code, the new shelf code and
            // expressId. call.execute() blocks, which is why it runs on the pool thread.
            Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().yiku(stock.getWaybillCode(), stock.getPickCode(), stock.getShelfCode(), stock.getExpressId());
            try {
                Response<HttpResponse<UploadDataResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A code of 200 leads to yikuSuccess; other codes show the server message,
                        // and a missing body, HTTP error or IOException shows "网络异常".
                        if (response.body().getCode() == 200) {
                            yikuSuccess(stock);
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                    } else {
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

        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * 执行扫描完成的结果信息
     *
     * @param result 扫描的结果
     */
    @Override
    public void handleScanData(String result) {
        // Scans are dropped while the camera scanner is paused for the chooser dialog, or while a
        // progress dialog shows that a request is still running.
        super.handleScanData(result);
        if (captureManager != null && scanPaused)
            return;

        if (progressDialog != null && progressDialog.isShowing())
            return;

        if (captureManager != null)
            didi();

        // The shelf pattern is tested first, so a code matching both patterns is treated as a
        // shelf code. A new shelf clears both fields, resets the counters and reloads the list.
        if (result.matches(shelfCode_regex)) {//扫描的是货架号
            clearEdit();
            huojia_edit.setText(result);
            huojia_edit.setSelection(huojia_edit.getText().length());
            total = 0;
            panku_num = 0;
            num.setText("在库：" + total + "，盘点：0");
            getHuojiaInfo(result);
        } else {
            if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();
                return;
            }

            if (!result.matches(danhao_regex)) {
                ToastUtil.getInstance().showCenter("非运单条码");
                scanError();
                return;
            }

            // The scanned code is shown in the field with the cursor at the end, then handled like
            // a typed code.
            danhao_edit.setText(result);
            danhao_edit.setSelection(danhao_edit.getText().length());
            getBillInfo(result);
        }


    }

    /**
     * 清除输入框中的内容,用于重新开始一次操作
     */
    public void clearEdit() {
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
    }

    /**
     * 获取运单信息
     *
     * @param code 运单号
     */
    public void getBillInfo(String code) {
        // The local path is taken only when adapter.contains accepts a Stock that carries nothing
        // but the waybill code; otherwise the server is asked.
        Stock stock = new Stock();
        stock.setWaybillCode(code);
        if (adapter.contains(stock)) {//判断运单号在不在此货架上
            if (adapter.changeStatus(stock))
                panku_num++;
            num.setText("在库：" + total + "，盘点：" + panku_num);
        } else {
            showProgress("正在获取运单信息", true);

            RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
                Call<HttpResponse<KcResponse>> call = RetrofitClient.getClient().getBillInfo2(code);
                try {
                    Response<HttpResponse<KcResponse>> response = call.execute();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                // Only a non-empty list is posted to the result observer; a null
                                // or empty list becomes "运单信息不存在".
                                if (response.body().getData() != null && response.body().getData().getList() != null && response.body().getData().getList().size() > 0) {
                                    stockMediatorLiveData.postValue(response.body().getData().getList());
                                } else {
                                    errorMsg.postValue("运单信息不存在");
                                }
                            } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        } else {
                            errorMsg.postValue("网络异常");
                        }
                    } else {
                        // An HTTP failure shows response.message() here, while getHuojiaInfo shows
                        // "网络异常" in the same case.
                        errorMsg.postValue(response.message());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
            });

            MyThreadPool.getInstance().addTask(runnable);
        }
    }

    /**
     * 获取该货架上的运单信息
     *
     * @param code 货架号
     */
    public void getHuojiaInfo(String code) {
        showProgress("正在获取运单信息", false);
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<PankuResponse>> call = RetrofitClient.getClient().getPankuList(code);

            try {
                Response<HttpResponse<PankuResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                // getInStockList may be null; the stockList observer then shows an
                                // empty shelf with total 0.
                                stockList.postValue(response.body().getData().getInStockList());
                            } else {
                                errorMsg.postValue("货架信息不存在");
                            }
                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            // No errorMsg is posted in this branch, so the progress dialog is
                            // closed directly on the main thread.
                            runOnUiThread(() -> dismissProgress());
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                    } else {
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

        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * 盘点出库
     *
     * @param v 盘点出库按钮
     */
    public void pdck(View v) {
        // pdNum is the count of unchecked items from the adapter; zero means everything on the
        // shelf has been checked.
        int pdNum = adapter.getUnpdCount();
        if (pdNum == 0) {
            ToastUtil.getInstance().showCenter("已盘点完成");
        } else {
            // The dialog shows the current shelf and the number of unchecked items, and confirming
            // runs chuku.
            PankuDialog.showDialog(this, huojia_edit.getText().toString().trim(), pdNum, false)
                    .setChukuListener(new PankuDialog.ChukuListener() {
                        @Override
                        public void onChuku() {
                            chuku();
                        }
                    });
        }
    }

    /**
     * 执行出库
     */
    public void chuku() {
        // With an empty list nothing is sent and no progress dialog is shown.
        if (adapter.getItemCount() == 0) return;

        showProgress("正在出库中", false);
        // The batch is built on the main thread from items still at status 0. For example, 5 items
        // with 3 checked (status 1) send 2.
        List<Stock> stocks = new ArrayList<>();
        if (adapter.stocks != null) {
            for (Stock stock : adapter.stocks) {
                if (stock.getStatus() == 0) {
                    stocks.add(stock);
                }
            }
        }
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plck(stocks);
            try {
                Response<HttpResponse<BatchResponse>> response = call.execute();
                // All four conditions must hold for the success path; anything else ends with
                // "网络异常".
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200
                        && response.body().getData() != null) {
                    List<Stock> errorStocks = response.body().getData().getErrorList();

                    // Status 0 items missing from the server's error list are marked as checked
                    // out, status 2. Failed items keep status 0 and get the server's message.
                    // indexOf relies on Stock.equals matching the returned entries. The adapter's
                    // own list is changed on the main thread, and the "执行完毕" post makes the
                    // observer redraw it.
                    runOnUiThread(() -> {
                    for (Stock stock : adapter.stocks) {
                        if (stock.getStatus() == 0)//未出库的运单
                        {
                            if (errorStocks != null && errorStocks.size() > 0) {
                                int index = errorStocks.indexOf(stock);
                                if (index >= 0) {//此运单出库失败
                                    stock.setErrorMsg(errorStocks.get(index).getErrorMsg());
                                } else {
                                    stock.setStatus(2);//出库成功
                                }
                            } else {
                                stock.setStatus(2);//出库成功
                            }

                        }
                    }
                    errorMsg.postValue("执行完毕");
                    });
                    // This return skips stocks.clear below, so the clear runs only after a
                    // failure.
                    return;
                }
                errorMsg.postValue("网络异常");

            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            stocks.clear();
        });

        MyThreadPool.getInstance().addTask(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where initData never created the adapter.
        if (adapter != null)
            adapter.destory();
    }

    @Override
    public void onDanhaoSelect(Stock data) {
        scanPaused = false;
        if (data.getWaybillStatus() == 2) {
            ToastUtil.getInstance().showCenter("此运单已出库");
            return;
        }
        if (data.getWaybillStatus() == -1) {
            ToastUtil.getInstance().showCenter("此运单状态异常");
            return;
        }
        if (data.getWaybillStatus() == -2) {
            ToastUtil.getInstance().showCenter("此运单状态异常");
            return;
        }

        if (TextUtils.equals(huojia_edit.getText().toString().trim(), data.getShelfCode())) {
            if (adapter.contains(data)) {
                if (adapter.changeStatus(data))
                    panku_num++;
                num.setText("在库：" + total + "，盘点：" + panku_num);
            }
        } else {
            PankuDialog.showDialog(PankuActivity.this, data.getShelfCode(), 0, true).setYikuListener(new PankuDialog.YikuListener() {
                @Override
                public void onYiku() {
                    yiku(data);
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // Closing the dialog without a choice also clears scanPaused, so scanning resumes.
        scanPaused = false;
    }

}
