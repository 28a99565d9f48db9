/*
 * Lists waybills waiting for stock-in, loads them from local SQLite on a worker thread, fills in
 * express company names from FzApplication, and filters them through DrkAdapter by the text in
 * danhao, which is typed or set by a scan. Select mode shows either the delete bar or the stock-in
 * bar, and back leaves select mode before closing the screen. Stock-in sends each stock through
 * rukuWithNotice with blocking Retrofit calls on MyThreadPool. Accepted stocks are deleted from
 * SQLite and removed from both adapter.stockList and adapter.source on the UI thread. Worker code
 * reaches the UI only through postValue or runOnUiThread.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.DrkAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.dialog.RkResultDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.ListUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DrkActivity extends BaseActivity {


    private EditText danhao;
    private DrkAdapter adapter;
    private RecyclerView list;
    private View ll;
    private View delete_ll;
    private View rk_ll;
    /**
     * True while a select bar is showing; onBackPressed reads it to decide whether back leaves
     * select mode or closes the screen.
     */
    private boolean inSelectMode = false;
    /**
     * stocks carries the list loaded by getData from the worker thread; errorMsg carries the
     * outcome text of singleRuku.
     */
    private MediatorLiveData<List<Stock>> stocks;
    private MediatorLiveData<String> errorMsg;

    @Override
    public int getResID() {
        // X9 devices get the drk layout and all others get drk2.
        if (DeviceUtil.isX9()) {
            return R.layout.drk;
        }
        return R.layout.drk2;
    }

    @Override
    public void initData() {

        initSound2();
        overrideAnimation = false;
        ll = findViewById(R.id.ll);

        danhao = findViewById(R.id.danhao);
        // Limits keyboard input to ASCII letters and digits.
        danhao.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        danhao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change reruns the adapter filter with the whole text, so a scan that calls
                // setText filters the list too.
                adapter.getFilter().filter(editable.toString());
            }
        });
        delete_ll = findViewById(R.id.delete_ll);
        rk_ll = findViewById(R.id.rk_ll);
        stocks = new MediatorLiveData<>();
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        int bottomSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(0, bottomSpace));
        adapter = new DrkAdapter(new ArrayList<Stock>(), list);
        list.setAdapter(adapter);
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                // "操作成功" refreshes the list and shows a stock-in success toast. "网络异常" only shows
                // the toast, because nothing changed. Any other text is the server message already
                // stored on the stock with setErrorMsg, so the list is refreshed before the toast.
                if (TextUtils.equals(s, "操作成功")) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.getInstance().showCenter("入库成功");
                } else if (TextUtils.equals(s,"网络异常")){
                    ToastUtil.getInstance().showCenter(s);
                }else {
                    adapter.notifyDataSetChanged();
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });
        stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stockList) {
                adapter.changeData(stockList);
            }
        });
        ListUtils.closeDefaultAnimator(list);
        getData();
    }




    @Override
    public void handleScanData(String result) {
        super.handleScanData(result);
        if (captureManager!=null){
            didi();
        }
        danhao.setText(result);
        // Moves the cursor to the end of the scanned text.
        danhao.setSelection(danhao.getText().length());
    }

    public void getData() {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            // getWaitStocks may return null, and that null is still posted and passed to
            // changeData.
            List<Stock> allWaitStocks = MySqliteDao.getInstance().getWaitStocks();
            if (allWaitStocks != null) {
                for (Stock stock : allWaitStocks) {
                    // Stocks whose expressId matches no company keep their existing expressName.
                    Company companyById = FzApplication.getInstance().getCompanyById(stock.getExpressId());
                    if (companyById != null) {
                        stock.setExpressName(companyById.getExpressName());
                    }
                }
            }
            stocks.postValue(allWaitStocks);
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter release its own resources after the activity is torn down.
        adapter.destory();
    }

    public void changeSelectMode(View view) {
        inSelectMode = true;
        // The tv1 button opens the delete bar, and any other caller opens the stock-in bar.
        if (view.getId() == R.id.tv1) {
            ll.setVisibility(View.GONE);
            delete_ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
            rk_ll.setVisibility(View.VISIBLE);
        }
        adapter.setInSelectMode(inSelectMode);
    }

    public void clear(View view) {
        adapter.unSelectAll();
    }

    public void selectAll(View view) {
        adapter.selectAll();
    }

    public void delete(View view) {
        DeleteDialog.showDialog((FragmentActivity) view.getContext()).setDeleteListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                adapter.deleteSelect();
            }
        });
    }

    public void ruku(View view) {
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
        // The worker iterates this copy, made on the main thread, while the UI thread may change
        // the adapter lists. Selection is still read from the shared Stock objects.
        List<Stock> snapshot = new ArrayList<>(adapter.stockList);
        showProgress("入库中。。。", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Example: with 5 selected stocks, 3 returning code 200, 1 returning another code and
            // 1 throwing IOException, the counts end as success 3 and error 2, and the dialog
            // shows 5, 3 and 2.
            int selectCount = adapter.getSelectCount();
            Iterator<Stock> iterator = snapshot.iterator();
            List<Stock> removeList = new ArrayList<>();
            int successCount = 0;
            int errorCount = 0;
            while (iterator.hasNext()) {
                Stock stock = iterator.next();
                if (stock.isSelected()) {
                    Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().rukuWithNotice(stock.getWaybillCode(), stock.getExpressId(),
                            stock.getExpressName(), stock.getUserPhone(), stock.getPickCode(), stock.getShelfCode(), stock.getStatus());
                    boolean isSuccess = false;
                    try {
                        Response<HttpResponse<UploadDataResponse>> response = call.execute();
                        // Only body code 200 counts as success. Other codes store the server
                        // message on the stock, while an HTTP failure, a null body or an
                        // IOException leave it unchanged but still count as errors.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getCode() == 200) {
                                isSuccess = true;
                            } else {
                                stock.setErrorMsg(response.body().getMsg());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (isSuccess) {
                        successCount++;
                        MySqliteDao.getInstance().deleteWaitStock(stock);
                        removeList.add(stock);
                        // The stock is dropped from the snapshot here; stockList and source are
                        // updated together on the UI thread afterwards so the filtered and
                        // unfiltered lists agree.
                        iterator.remove();
                    } else {
                        errorCount++;
                    }
                }
            }
            // Both runOnUiThread calls are posted from this same worker thread to the main looper
            // in order. The removal therefore runs before the result dialog appears.
            runOnUiThread(() -> {
                adapter.stockList.removeAll(removeList);
                adapter.source.removeAll(removeList);
                adapter.notifyDataSetChanged();
            });
            rukuFinish(selectCount, successCount, errorCount);
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    public void rukuFinish(int selectCount, int successCount, int errorCount) {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            // A destroyed activity is below CREATED, so no dialog is shown after teardown.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                dismissProgress();
                adapter.notifyDataSetChanged();
                RkResultDialog.showDialog(this, selectCount, successCount, errorCount);
            }
        });
        // rukuFinish is called from the worker thread, so the dialog work is posted to the main
        // thread.
        runOnUiThread(runWithPriority);

    }


    public void call(View view) {
        if (view.getTag() != null) {
            // The tag is the row's index in adapter.stockList. ACTION_DIAL opens the dialer with
            // the number filled in, and a failure such as a missing dialer app is only logged.
            int tag = (int) view.getTag();
            Stock stock = adapter.stockList.get(tag);
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + stock.getUserPhone()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void singleRuku(View view) {
        int tag = (int) view.getTag();
        // The stock is resolved on the main thread before the worker runs, so the later removal
        // goes by object rather than by a position that may have shifted.
        Stock stock = adapter.stockList.get(tag);
        showProgress("入库中。。。", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().rukuWithNotice(stock.getWaybillCode(), stock.getExpressId(),
                    stock.getExpressName(), stock.getUserPhone(), stock.getPickCode(), stock.getShelfCode(), stock.getStatus());
            try {
                Response<HttpResponse<UploadDataResponse>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        // The removal is posted before the postValue, and the errorMsg observer
                        // then refreshes the list again.
                        runOnUiThread(() -> {
                            adapter.stockList.remove(stock);
                            adapter.source.remove(stock);
                            adapter.notifyDataSetChanged();
                        });
                        MySqliteDao.getInstance().deleteWaitStock(stock);
                        errorMsg.postValue("操作成功");
                    } else {
                        stock.setErrorMsg(response.body().getMsg());
                        errorMsg.postValue(response.body().getMsg());
                    }
                    // Any parsed body returns here, so "网络异常" is posted only after an HTTP
                    // failure, a null body or an IOException.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            errorMsg.postValue("网络异常");
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    public void mark(View view) {
        int tag = (int) view.getTag();
        Stock stock = adapter.stockList.get(tag);
        // Only status 0 is changed to 1. The change is saved to SQLite and then that single row is
        // redrawn.
        if (stock.getStatus() == 0) {
            int index = adapter.stockList.indexOf(stock);
            stock.setStatus(1);
            MySqliteDao.getInstance().updateWaitStockStaus(stock);
            adapter.notifyItemChanged(index);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first hides both select bars, restores ll and turns selection off in the adapter;
        // only a second press closes the screen.
        if (inSelectMode) {
            inSelectMode = false;
            ll.setVisibility(View.VISIBLE);
            delete_ll.setVisibility(View.GONE);
            rk_ll.setVisibility(View.GONE);
            adapter.setInSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
