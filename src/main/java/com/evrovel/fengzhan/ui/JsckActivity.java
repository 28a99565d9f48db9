/*
 * Handles parcel pick-up. A waybill code arrives from the scanner or from the keyboard, is checked
 * against the base class's danhao_regex, and is looked up on a worker thread. Matches are posted
 * to stockMediatorLiveData. Several matches open a selection dialog; a single match, or the chosen
 * one, goes through a status check before chuku sends the outbound request. A successful outbound
 * posts the remaining stock to stock, which chageData renders; every failure goes to errorMsg,
 * which hides the result panels. scanPaused, shared with the dialog callbacks, keeps scans from
 * being handled while the dialog is open.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.KcItemAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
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

/**
 * The dialog calls back through SelectDanhaoInterface with the chosen parcel or on dismissal.
 */
public class JsckActivity extends BaseActivity implements SelectDanhaoDialog.SelectDanhaoInterface {

    /**
     * All three are filled with postValue from pool threads and observed on the main thread.
     */
    private MediatorLiveData<List<Stock>> stock;
    private MediatorLiveData<String> errorMsg;
    private MediatorLiveData<List<Stock>> stockMediatorLiveData;
    private RecyclerView list;
    private View ll;
    private View ll2;
    private TextView num;
    private EditText danhao;

    private KcItemAdapter adapter;
    private TextView danhao2, qujianma;
    private ImageView img;

    @Override
    public int getResID() {

        // The device check chooses between two layouts; both must contain every id looked up in
        // initData.
        if (DeviceUtil.isX9()) {
            return R.layout.jsck;
        } else {
            return R.layout.jsck2;
        }

    }

    @Override
    public void initData() {
        overrideAnimation = false;
        // Runs before any input is checked, since the editor listener and handleScanData both
        // match against danhao_regex.
        initRegex();
        initSound2();
        stock = new MediatorLiveData<>();
        stockMediatorLiveData = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        list = findViewById(R.id.list);
        ll = findViewById(R.id.ll);
        ll2 = findViewById(R.id.ll2);
        img = findViewById(R.id.img);
        num = findViewById(R.id.num);
        danhao2 = findViewById(R.id.danhao2);
        qujianma = findViewById(R.id.qujianma);
        danhao = findViewById(R.id.danhao);
        // Restricts typed input to digits and ASCII letters.
        danhao.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);

        // Converts 170 dp to pixels for the screen density, for example 510 px at density 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(4, height));
        adapter = new KcItemAdapter(this, new ArrayList<>(), list, 3);
        adapter.setShowCheck(false);
        list.setAdapter(adapter);

        // Only the Done action triggers a lookup. An empty field or a code that fails the regex
        // stops with a toast, and the regex case also calls scanError.
        danhao.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (danhao.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    return true;
                }
                if (!danhao.getText().toString().matches(danhao_regex)) {
                    ToastUtil.getInstance().showCenter("非运单条码");
                    scanError();
                    return true;
                }
                KeyBoardUtils.closeKeybord(danhao);
                getBillInfo(danhao.getText().toString());
            }
            // The action is always reported as handled, so the IME never applies its own default
            // behaviour.
            return true;
        });

        // Hides the panels with INVISIBLE, so the layout keeps their space while the error is
        // shown.
        errorMsg.observe(this, s -> {
            dismissProgress();
            ToastUtil.getInstance().showError(s);
            ll.setVisibility(View.INVISIBLE);
            ll2.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
        });

        stock.observe(this, list -> chageData(list));

        stockMediatorLiveData.observe(this, list -> {
            dismissProgress();
            // Cleared first and set again only when the selection dialog opens; the dialog's
            // callbacks clear it later.
            scanPaused = false;
            if (list.size() > 1) {
                scanPaused = true;
                // The list is cast to ArrayList for the dialog, so its runtime type must be
                // ArrayList.
                SelectDanhaoDialog.showDialog(this, (ArrayList<Stock>) list).setSelectDanhaoInterface(this);
            } else {
                // getBillInfo posts only non-empty lists, so get(0) exists here. Status 2 means
                // already out and -1 means returned, both calling ycqzy; -2 only warns; any other
                // status proceeds to chuku.
                if (list.get(0).getWaybillStatus() == 2) {
                    ycqzy();
                    ToastUtil.getInstance().showCenter("包裹已出库");
                    return;
                } else if (list.get(0).getWaybillStatus() == -1) {
                    ToastUtil.getInstance().showCenter("包裹已退回");
                    ycqzy();
                    return;
                } else if (list.get(0).getWaybillStatus() == -2) {
                    ToastUtil.getInstance().showCenter("此包裹状态异常");
                } else {
                    chuku(list.get(0));
                }

            }
        });

    }

    @Override
    public void handleScanData(String data) {

        // The base handling runs first; the checks below decide whether this screen acts on the
        // scan.
        super.handleScanData(data);
        // Camera scans are ignored while the selection dialog is open.
        if (captureManager != null && scanPaused) {
            return;
        }
        // A visible progress dialog means a request is in flight, so the scan is dropped to avoid
        // overlapping requests.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (captureManager != null) {
            didi();
        }

        if (!data.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        // Echoes the code into the field and moves the cursor to its end.
        danhao.setText(data);
        danhao.setSelection(danhao.getText().length());

        getBillInfo(data);
    }

    public void chuku(Stock stock) {
        // The progress dialog is shown first, which also makes handleScanData ignore scans until a
        // result arrives.
        showProgress("正在出库", true);

        danhao2.setText(stock.getWaybillCode());
        qujianma.setText(stock.getPickCode());
        Company company = FzApplication.getInstance().getCompanyById(stock.getExpressId());
        // Clears the icon when the courier is unknown, so the previous parcel's logo is not left
        // showing.
        if (company != null) {
            Glide.with(this).load(company.getExpressIcon()).into(img);
        } else {
            Glide.with(this).clear(img);
        }
        // The task is queued on the shared pool with the current time as its priority key;
        // execute() blocks that worker thread, not the UI.
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().chuku(stock.getWaybillCode(), stock.getExpressId());
            try {
                Response<HttpResponse<UploadDataResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 200) {
                        ckcg();

                        // The remaining stock from the reply goes to the stock observer, which
                        // calls chageData on the main thread.
                        this.stock.postValue(response.body().getData().getLeftStock());
                    } else if (TextUtils.equals(response.body().getMsgCode(), "S18")) {
                        ycqzy();
                        errorMsg.postValue(response.body().getMsg());
                    } else if (response.body().getMsg() != null && response.body().getMsg().contains("已出库")) {
                        ycqzy();
                        errorMsg.postValue("包裹已出库");
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    // A non-2xx HTTP reply reports the HTTP status message.
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Network failures surface as a fixed message through the error observer.
                errorMsg.postValue("网络异常");
            }
        });

        MyThreadPool.getInstance().addTask(task);

    }

    /**
     * Also dismisses the progress dialog started by chuku and shows the three panels again after
     * an earlier error hid them.
     */
    public void chageData(List<Stock> list) {
        dismissProgress();
        ll.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.VISIBLE);
        this.list.setVisibility(View.VISIBLE);
        adapter.setNewData(list);
        // A null list shows a count of 0.
        num.setText(String.valueOf(list != null ? list.size() : 0));
    }

    @Override
    public void onDanhaoSelect(Stock stock) {
        scanPaused = false;
        if (stock.getWaybillStatus() == 2) {
            ToastUtil.getInstance().showCenter("包裹已出库");
            ycqzy();
            return;
        } else if (stock.getWaybillStatus() == -1) {
            ToastUtil.getInstance().showCenter("包裹已退回");
            ycqzy();
            return;
        } else if (stock.getWaybillStatus() == -2) {
            ToastUtil.getInstance().showCenter("此包裹状态异常");
            return;
        } else {
            chuku(stock);
        }
    }

    @Override
    public void onDismiss() {
        scanPaused = false;
    }

    /**
     * Only a code-200 reply with a non-empty list reaches stockMediatorLiveData. An empty or
     * missing list becomes "包裹未入库", and other server codes post their message.
     */
    public void getBillInfo(String danhao) {
        showProgress("正在获取运单信息", true);

        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<KcResponse>> byCallInfo = RetrofitClient.getClient().getBillInfo2(danhao);
            try {
                Response<HttpResponse<KcResponse>> response = byCallInfo.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().getList() != null && response.body().getData().getList().size() > 0) {
                                List<Stock> list = response.body().getData().getList();
                                if (list.size() > 0) {
                                    stockMediatorLiveData.postValue(list);
                                } else {
                                    ycqzy();
                                    errorMsg.postValue("包裹未入库");
                                }
                            } else {
                                ycqzy();
                                errorMsg.postValue("包裹未入库");
                            }
                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                    }
                } else {
                    // A non-2xx HTTP reply reports the HTTP status message.
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }

        });

        MyThreadPool.getInstance().addTask(task);

    }


}
