/*
 * Runs a relocation screen where a shelf code and waybill codes are typed or scanned, each waybill
 * is looked up on the server, and accepted entries are collected in YikuAdapter before being
 * submitted with one request per entry. Lookups run on MyThreadPool and post either a stock list
 * to stockMediatorLiveData or a message to errorMsg. The main-thread observers then either open
 * SelectDanhaoDialog, reject the entry by status or as a duplicate, or build a pick code and add
 * the row. During submission the tasks share the AtomicInteger count. The task that brings it to
 * zero tallies the results, removes uploaded rows and posts a completion literal that opens
 * YkResultDialog.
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

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.YikuAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SelectDanhaoDialog;
import com.evrovel.fengzhan.dialog.YkResultDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

public class YikuActivity extends BaseActivity implements SelectDanhaoDialog.SelectDanhaoInterface {
    private RecyclerView list;
    private AtomicInteger count;
    private YikuAdapter adapter;
    private MediatorLiveData<List<Stock>> stockMediatorLiveData;
    private MediatorLiveData<String> errorMsg;
    private EditText huojia_edit;
    private EditText danhao_edit;
    /**
     * A value of 0 builds pick codes from the last four characters of the waybill code; any other
     * value uses the last four characters of the user phone. It is read per user in initData.
     */
    private int qujianma_mode;
    @Override
    public int getResID() {
        // The layout depends on DeviceUtil.isX9(), so both layouts must contain every view id that
        // initData looks up.
        if(DeviceUtil.isX9()) {
            return R.layout.yiku;
        }else {
            return R.layout.yiku2;
        }
    }

    @Override
    public void initData() {
        initRegex();
        initSound();
        overrideAnimation=false;
        count=new AtomicInteger();
        stockMediatorLiveData=new MediatorLiveData<>();
        errorMsg=new MediatorLiveData<>();
        String currentUser= (String) SPUtils.get(this,"currentUser","");
        // The int cast needs an Integer stored under this per-user key; when nothing is stored,
        // the default 0 selects waybill-based pick codes.
        qujianma_mode= (int) SPUtils.get(getContext(),currentUser+"qujianma_mode",0);
        huojia_edit=findViewById(R.id.huojia_edit);
        // Typed shelf codes are limited to ASCII letters, digits and the hyphen, and the waybill
        // field below allows the same set without the hyphen.
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        danhao_edit=findViewById(R.id.danhao_edit);
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        list=findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // 80dp is converted to pixels for the screen density and passed to the decoration together
        // with 4.
        int space= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80f,getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(4,space));
        adapter=new YikuAdapter(new ArrayList<>());
        list.setAdapter(adapter);

        huojia_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the next action the keyboard closes and the shelf text is checked for
                // emptiness and then against shelfCode_regex; focus moves to the waybill field
                // only when both checks pass. Returning true consumes the action in every case.
                if(actionId==EditorInfo.IME_ACTION_NEXT){
                    KeyBoardUtils.closeKeybord(huojia_edit);
                    if(huojia_edit.getText().length()==0){
                        ToastUtil.getInstance().showCenter("请输入货架号");
                        return true;
                    }
                    if(!huojia_edit.getText().toString().matches(shelfCode_regex)){
                        ToastUtil.getInstance().showCenter("货架号不正确");
                        return true;
                    }
                    danhao_edit.requestFocus();
                }
                return true;
            }
        });

        danhao_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action starts a lookup. check() tests the two fields only for
                // emptiness, so a typed waybill is not compared with danhao_regex the way a
                // scanned one is.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    if(check()){
                        Stock stock=new Stock();
                        stock.setShelfCode(huojia_edit.getText().toString());
                        stock.setWaybillCode(danhao_edit.getText().toString());
                        getBillInfo(stock);
                    }
                }
                return true;
            }
        });

        stockMediatorLiveData.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                dismissProgress();
                scanPaused=false;
                if(stocks.size()>1){
                    scanPaused=true;
                    SelectDanhaoDialog.showDialog(YikuActivity.this, (ArrayList<Stock>) stocks)
                            .setSelectDanhaoInterface(YikuActivity.this);
                }else {
                    Stock stock=stocks.get(0);
                    // Status 2, -1 and -2 each reject the package with a toast; any other status
                    // goes on to the duplicate check.
                    if(stock.getWaybillStatus()==2){
                        ToastUtil.getInstance().showCenter("包裹已操作出库");
                    }else if(stock.getWaybillStatus()==-1){
                        ToastUtil.getInstance().showCenter("包裹已操作退回");
                    }else if(stock.getWaybillStatus()==-2){
                        ToastUtil.getInstance().showCenter("此包裹状态异常");
                    }else {
                        // The shelf code comes from the field when the result arrives, not from
                        // the Stock that started the lookup, so a shelf scanned in between is used
                        // instead.
                        stock.setShelfCode(huojia_edit.getText().toString().trim());
                        if(adapter.contains(stock)){
                            repeat();
                            ToastUtil.getInstance().showError("运单号重复！");
                        }else{
                            // Example: shelf "A1" and waybill "SF1234567" give "A1-4567". For
                            // waybill "12", Math.min(4,2) makes the start index 0, which gives
                            // "A1-12". Phone mode works the same way with the last four digits of
                            // the phone.
                            if(qujianma_mode==0) stock.setPickCode(stock.getShelfCode()+"-"+stock.getWaybillCode().substring(stock.getWaybillCode().length()-Math.min(4,stock.getWaybillCode().length())));
                            else stock.setPickCode(stock.getShelfCode()+"-"+stock.getUserPhone().substring(stock.getUserPhone().length()-Math.min(4,stock.getUserPhone().length())));
                            add(stock);
                        }
                    }
                }
            }
        });

        errorMsg.observe(this, s -> {
            dismissProgress();
            // The completion literal is posted only by the last submission task; every other
            // string is treated as an error message.
            if(TextUtils.equals("执行完毕",s)){
                adapter.notifyDataSetChanged();
                YkResultDialog.showDialog(YikuActivity.this,total,success,fail);
            }else {
                showToast(s);
            }
        });
    }

    @Override
    public void handleScanData(String data) {
        // The guards run in this order. While a camera scan is active, paused scans are ignored.
        // Any scan is ignored while a progress dialog is showing, and only after that does a
        // camera scan play the didi() sound.
        super.handleScanData(data);
        if(captureManager!=null && scanPaused){
            return;
        }
        if(progressDialog!=null && progressDialog.isShowing()) {
            return;
        }
        if(captureManager!=null){
            didi();
        }

        // The shelf pattern is tested first, so a code that matches both patterns is taken as a
        // shelf, which clears both fields and moves focus to the waybill field.
        if(data.matches(shelfCode_regex)) {
            clearEdit();
            huojia_edit.setText(data);
            huojia_edit.setSelection(huojia_edit.getText().length());
            danhao_edit.requestFocus();
        }else {
            if(TextUtils.isEmpty(huojia_edit.getText().toString().trim())){
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();
                return;
            }
            if(!data.matches(danhao_regex)) {
                ToastUtil.getInstance().showCenter("非运单条码");
                scanError();
                return;
            }
            // Reached only when a shelf is already entered and the data matches danhao_regex.
            Stock stock=new Stock();
            stock.setShelfCode(huojia_edit.getText().toString());
            stock.setWaybillCode(data);
            getBillInfo(stock);
        }
    }

    public void clearEdit(){
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
    }

    /**
     * Runs a blocking lookup on the pool. A 200 response with a non-empty list goes to the stock
     * observer, and an empty or absent list posts "包裹未入库". The "登录失效" message sends the relogin
     * local broadcast and posts nothing. Other failures post the server message, the HTTP message
     * or "网络异常".
     */
    public void getBillInfo(Stock stock){
        showProgress("正在获取运单信息",true);
        RunWithPriority task=new RunWithPriority(System.currentTimeMillis(),()->{
            Call<HttpResponse<KcResponse>> call= RetrofitClient.getClient().getBillInfo2(stock.getWaybillCode());
            try {
                Response<HttpResponse<KcResponse>> response=call.execute();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        if(response.body().getCode()==200){
                            if(response.body().getData()!=null && response.body().getData().getList()!=null
                                    && response.body().getData().getList().size()>0){
                                stockMediatorLiveData.postValue(response.body().getData().getList());
                            }else {
                                errorMsg.postValue("包裹未入库");
                            }
                        }else {
                            if(TextUtils.equals(response.body().getMsg(),"登录失效")){
                                Intent intent=new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            }else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }
                    }

                }else {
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
     * Results are written onto the Stock itself, either through setUploaded(true) or through an
     * error message, and the completion step reads them back from the adapter's list.
     */
    public void yiku(Stock stock){
        RunWithPriority task=new RunWithPriority(System.currentTimeMillis(),() -> {
            Call<HttpResponse<UploadDataResponse>> call= RetrofitClient.getClient()
                    .yiku(stock.getWaybillCode(),stock.getPickCode(),stock.getShelfCode(),stock.getExpressId());
            try {
                Response<HttpResponse<UploadDataResponse>> response=call.execute();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        if(response.body().getCode()==200){
                            stock.setUploaded(true);
                        }else {
                            stock.setErrorMsg(response.body().getMsg());
                        }
                    }
                }else {
                    stock.setErrorMsg("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                stock.setErrorMsg("网络异常");
            }
            // Only the task whose decrement reaches zero does the tally, which happens after every
            // queued item has reported back.
            int i=count.decrementAndGet();
            if(i==0){
                // The adapter's list is changed on the main thread, which also draws it.
                runOnUiThread(() -> {
                // Example: with 5 rows of which 3 uploaded, total is 5, success is 3 and fail is
                // 2, and the 2 failed rows stay in the list so they can be submitted again.
                if(adapter.getStockList()!=null){
                    List<Stock> list=adapter.getStockList();
                    success=0;
                    fail=0;
                    total=list.size();
                    Iterator<Stock> iterator = list.iterator();
                    while (iterator.hasNext()){
                        Stock s=iterator.next();
                        if(s.isUploaded()) {
                            success++;
                            iterator.remove();
                        }else {
                            fail++;
                        }
                    }
                }
                // notifyDataSetChanged runs in the errorMsg observer when this literal arrives, so
                // the removals become visible at the same moment the result dialog opens.
                errorMsg.postValue("执行完毕");
                });
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    public boolean check(){
        if(TextUtils.isEmpty(huojia_edit.getText().toString())){
            ToastUtil.getInstance().showCenter("请输入货架号");
            return false;
        }
        if(TextUtils.isEmpty(danhao_edit.getText().toString())){
            ToastUtil.getInstance().showCenter("请输入运单号");
            return false;
        }
        return true;
    }

    public void add(Stock stock){
        // The duplicate test is repeated here. After a successful add, only the waybill field is
        // cleared, so the shelf stays filled for the next scan.
        if(adapter.contains(stock)){
            ToastUtil.getInstance().showCenter("运单号重复！");
        }else {
            adapter.add(stock);
            danhao_edit.getText().clear();
            danhao_edit.requestFocus();
        }
    }

    int total;
    int success;
    int fail;
    /**
     * Does nothing when the list is empty. Otherwise it shows a non-cancelable progress dialog and
     * starts one request per row.
     */
    public void yiku(View view){
        if(adapter.getItemCount()==0){
            return;
        }
        showProgress("正在移库。。。",false);
        if(adapter.getStockList()!=null){
            // Every item is counted before the first task is queued, so count cannot hit zero
            // while items remain to be started.
            count.addAndGet(adapter.getStockList().size());
            for(Stock stock:adapter.getStockList()){
                yiku(stock);
            }
        }
    }

    @Override
    public void onDanhaoSelect(Stock stock) {
        scanPaused=false;
        if(stock.getWaybillStatus()==2){
            ToastUtil.getInstance().showCenter("此运单已出库");
        } else if(stock.getWaybillStatus()==-1){
            ToastUtil.getInstance().showCenter("此运单状态异常");
        } else if(stock.getWaybillStatus()==-2){
            ToastUtil.getInstance().showCenter("此包裹状态异常");
        } else {
            if(adapter.contains(stock)){
                repeat();
                ToastUtil.getInstance().showError("运单号重复！");
            }else{
                stock.setShelfCode(huojia_edit.getText().toString().trim());
                if(qujianma_mode==0) stock.setPickCode(stock.getShelfCode()+"-"+stock.getWaybillCode().substring(stock.getWaybillCode().length()-Math.min(4,stock.getWaybillCode().length())));
                else stock.setPickCode(stock.getShelfCode()+"-"+stock.getUserPhone().substring(stock.getUserPhone().length()-Math.min(4,stock.getUserPhone().length())));
                add(stock);
            }
        }
    }

    @Override
    public void onDismiss() {
        scanPaused=false;
    }
}
