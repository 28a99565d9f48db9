/*
 * Shows a paged list of failed-push stock records for a date range and lets the user act on the
 * selected rows: re-push them, delete them with a reason, or stock them in under a chosen courier
 * company. List pages are fetched on MyThreadPool by getNotifyList, which posts the result to data
 * or a failure text to errorMsg2. Their observers run on the main thread, reconcile pageNum,
 * loadMore and isHasNextPage, and update SyncDataAdapter3. Batch actions also run on the pool and
 * report through errorMsg, whose observer hides the progress dialog, shows a toast, and reloads
 * page 1 for success texts. pageNum, the date range and the selection are shared by the scroll
 * listener, pull-to-refresh, the date picker and these observers.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.SyncDataAdapter3;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.KcResponse2;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.dialog.ErrorPushDialog;
import com.evrovel.fengzhan.dialog.ErrorPushDialog2;
import com.evrovel.fengzhan.dialog.SelectTimeDialog2;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity itself handles clicks, pull-to-refresh, the date choice, the select-all checkbox
 * and per-row check changes from the adapter.
 */
public class ErrorPushActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        SelectTimeDialog2.OnTimeSelectListener, CompoundButton.OnCheckedChangeListener, SyncDataAdapter3.OnCheckChangeListener {

    private SyncDataAdapter3 adapter;//适配器
    private RecyclerView list;
    /**
     * One-based page that is shown or being requested; the data observer ignores any reply whose
     * getPageNum differs from it.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both bounds are read by the worker lambda when it runs, not when it is queued, so a task
     * sent just before a date change fetches with the new range.
     */
    private String beginDate;
    private String endDate;
    private CheckBox selectAll;
    /**
     * Set only when the select-all box is checked; it lets onCheckedChanged tell a user's uncheck,
     * which clears every selection, from an uncheck done in code, which must keep the rows already
     * selected.
     */
    private boolean allSelected = false;//主动全选
    private TextView num;//已选
    private View pop_ll;
    private View time;
    private boolean loadMore = false;//是否在加载更多中
    private boolean isHasNextPage = false;//是否有下一页
    /**
     * Updated on every scroll event, so the idle check below sees the position from the last
     * movement.
     */
    private int lastVisibleItem = 0;
    private boolean isSearchMode = false;//是否在搜索模式
    /**
     * The three MediatorLiveData fields act as plain holders: workers call postValue and observers
     * receive the value on the main thread. As postValue works, several posts made before the main
     * thread runs deliver only the last one.
     */
    private MediatorLiveData<KcResponse2> data;//列表数据
    private AlertDialog selectTimeDialog;//选择时间对话框
    private MediatorLiveData<String> errorMsg;
    private MediatorLiveData<String> errorMsg2;

    @Override
    public void initData() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("推送失败");
        pop_ll = findViewById(R.id.pop_ll);
        pop_ll.setOnClickListener(this);
        time = findViewById(R.id.time);
        time.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        selectAll = findViewById(R.id.selectAll);
        num = findViewById(R.id.num);
        selectAll.setOnCheckedChangeListener(this);
        list = findViewById(R.id.list);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a later page is loading, further idle events must not bump pageNum again.
                // loadMore is cleared when a page is delivered to the data observer or a list
                // failure reaches errorMsg2.
                if (loadMore) {
                    return;
                }
                // Loading more starts only when scrolling has stopped on the final adapter
                // position, e.g. 10 items with lastVisibleItem 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());
                    // On the last page the footer is told there is nothing more, and pageNum is
                    // left unchanged.
                    if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                        return;
                    }
                    // pageNum is raised before the request goes out; if the request fails, the
                    // errorMsg2 observer lowers it again.
                    pageNum++;
                    Logger.e("页数" + pageNum);
                    loadMore = true;
                    adapter.setLoadMore();
                    getNotifyList(pageNum);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        errorMsg = new MediatorLiveData<>();
        // Receives the outcome of repush, ruku and delete, either a success text or a server or
        // network message.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Hides the progress dialog that each batch action shows before it queues its
                // work.
                dismissProgress();
                if (TextUtils.equals(s, "处理成功")) {
                    pageNum = 1;
                    getNotifyList(pageNum);
                }
                // These success texts come from repush, delete and ruku; reloading page 1
                // refreshes the list after the server has processed the rows. Any other text is
                // only shown as a toast.
                if (TextUtils.equals(s, "重推成功") || TextUtils.equals(s, "删除成功") || TextUtils.equals(s, "执行成功")) {
                    ToastUtil.getInstance().showCenter(s);
                    pageNum = 1;
                    getNotifyList(pageNum);
                } else {
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });
        data = new MediatorLiveData<>();
        // Receives one page of results from getNotifyList; a null value means the server returned
        // code 200 with no data.
        data.observe(this, new Observer<KcResponse2>() {
            @Override
            public void onChanged(KcResponse2 listKcResponse2) {
                // Drops a stale page, e.g. page 3 arriving after a pull-to-refresh has reset
                // pageNum to 1. A null value is not dropped here.
                if (listKcResponse2 != null && listKcResponse2.getPageNum() != pageNum) {//分页不对应丢弃
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Reset first, so a null reply leaves the list marked as having no further page.
                isHasNextPage = false;
                // Page 1 replaces the whole list and unchecks select-all; a null first page
                // empties the list.
                if (pageNum == 1) {
                    loadMore = false;
                    allSelected = false;
                    selectAll.setChecked(false);
                    if (listKcResponse2 != null) {
                        isHasNextPage = listKcResponse2.isHasNextPage();
                        adapter.setNewData(listKcResponse2.getList());
                    } else {
                        adapter.clearData();
                    }
                } else {
                    loadMore = false;
                    if (listKcResponse2 != null) {
                        // allSelected is cleared before the box is unchecked, so onCheckedChanged
                        // skips clearAll and rows selected earlier stay selected while the
                        // appended rows start unselected.
                        allSelected = false;
                        selectAll.setChecked(false);
                        isHasNextPage = listKcResponse2.isHasNextPage();
                        adapter.addData(listKcResponse2.getList());
                    }
                }
                // Updates the adapter's footer so it shows whether another page can be loaded.
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // The observers above use adapter although it is assigned only here; that works because
        // values are posted only after the getNotifyList call at the end of this method and are
        // delivered later on the main thread.
        adapter = new SyncDataAdapter3(this, new ArrayList<>(), list);
        adapter.setListener(this);
        list.setAdapter(adapter);
        errorMsg2 = new MediatorLiveData<>();
        // Receives list-fetch failures: a non-200 code, an empty body, an HTTP error or an
        // IOException.
        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ToastUtil.getInstance().showCenter(msg);
                // A failed load-more rolls back the page, e.g. a failed page 3 sets pageNum back
                // to 2, so the next idle scroll asks for page 3 again.
                if (loadMore) {
                    loadMore = false;
                    if (pageNum > 1) pageNum -= 1;
                }
                adapter.loadMoreFinish(false);
            }
        });
        pageNum = 1;
        // The default range is the last 30 days: 2592000000 ms equals 30 × 24 × 3600 × 1000. The
        // end date is today.
        beginDate = sdf.format(System.currentTimeMillis() - 2592000000L);
        endDate = sdf.format(System.currentTimeMillis());
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 when the activity started with request code 1001 returns result code 200.
        if (requestCode == 1001 && resultCode == 200) {
            reload();
        }
    }

    @Override
    public int getResID() {
        return R.layout.error_push;
    }

    @Override
    public void onCheckChange(boolean check) {
        if (adapter == null) {
            return;
        }
        if (!check) {
            allSelected = false;
            selectAll.setChecked(false);
        }
        num.setText("已选" + adapter.getSelectCount() + "个");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    public void reload() {
        pageNum = 1;
        getNotifyList(pageNum);
    }

    public void getNotifyList(int pNum) {
        // The counter is raised on the calling thread and the value is captured by the task. A
        // reply for a request that has since been replaced posts nothing, so neither observer runs
        // for it.
        int request = ++latestRequest;
        RunWithPriority r = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Requests page pNum with a page size of 10 for the current beginDate and endDate.
            Call<HttpResponse<KcResponse2>> call = RetrofitClient.getClient().errorPushList(beginDate, endDate, pNum, 10);
            try {
                Response<HttpResponse<KcResponse2>> response = call.execute();
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            // getData may be null; the data observer then empties the list on page
                            // 1 and appends nothing on later pages.
                            data.postValue(response.body().getData());
                        } else {
                            // A server code other than 200 shows the server's message and finishes
                            // loading more.
                            errorMsg2.postValue(response.body().getMsg());
                        }
                    } else {
                        errorMsg2.postValue("网络异常");
                    }
                } else {
                    errorMsg2.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg2.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(r);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time) {
            // The date dialog is built once and reused, so the listener is set only once.
            if (selectTimeDialog == null) {
                SelectTimeDialog2 d = new SelectTimeDialog2(getContext());
                d.setListener(this);
                selectTimeDialog = d.init(1);
            }
            selectTimeDialog.show();
        } else if (v.getId() == R.id.pop_ll) {
            repush();
        } else if (v.getId() == R.id.tv1) {
            // window stays null until selectOperation has run at least once.
            if (window != null) {
                window.dismiss();
            }
            repush();
        } else if (v.getId() == R.id.tv2) {
            if (window != null) {
                window.dismiss();
            }
            showReasonSelect();
        } else if (v.getId() == R.id.tv3) {
            if (window != null) {
                window.dismiss();
            }
            showCompanySelect();
        }
    }

    public void repush() {
        // With an empty list this returns without a message and without showing progress.
        if (adapter.getItemCount() == 0) {
            return;
        }
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中数据");
            return;
        }
        showProgress("正在执行中", false);
        // Each selected stock goes into the in batch if getInSyncStatus is -1 and into the out
        // batch if getOutSyncStatus is -1, so a stock can be in both. E.g. A(in -1, out 0) and
        // B(in -1, out -1) give in = [A, B] and out = [B]. Only stock IDs are sent.
        RunWithPriority r = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<Stock> selects = adapter.getSelectList();
            List<Stock> in = new ArrayList<>();
            List<Stock> out = new ArrayList<>();
            for (Stock s : selects) {
                if (s.getInSyncStatus() == -1) {
                    Stock st = new Stock();
                    st.setStockId(s.getStockId());
                    in.add(st);
                }
                if (s.getOutSyncStatus() == -1) {
                    Stock st = new Stock();
                    st.setStockId(s.getStockId());
                    out.add(st);
                }
            }
            // With nothing in the in batch, the out batch is sent straight away.
            boolean indone = in.isEmpty();
            if (!in.isEmpty()) {
                Call<HttpResponse<Object>> call = RetrofitClient.getClient().repush(in, 11);
                try {
                    Response<HttpResponse<Object>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            indone = true;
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
            }
            // A failed in call has already posted its message, so the out call is skipped.
            if (!indone) {
                return;
            }
            if (!out.isEmpty()) {
                Call<HttpResponse<Object>> call = RetrofitClient.getClient().repush(out, 21);
                try {
                    Response<HttpResponse<Object>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            errorMsg.postValue("重推成功");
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
            } else {
                // Reached when there are no out entries, so success depends only on the in step.
                errorMsg.postValue("重推成功");
            }
        });
        MyThreadPool.getInstance().addTask(r);
    }

    AlertDialog selectCompanyDialog;

    /**
     * The company dialog is built once. Every choice sends the same fixed reason text to ruku
     * along with the company and the flags.
     */
    public void showCompanySelect() {
        if (selectCompanyDialog == null) {
            ErrorPushDialog d = new ErrorPushDialog(getContext());
            d.setSelectCompanyListener(new ErrorPushDialog.SelectCompanyListener() {
                @Override
                public void onCompanySelect(boolean isRuku, boolean isSeal, Company c) {
                    ruku(c, isRuku, isSeal, "快递品牌错误");
                }
            });
            selectCompanyDialog = d.init();
        }
        selectCompanyDialog.show();
    }

    /**
     * Runs two calls in order. First cjsc sends isRuku, the reason and the selected IDs. Only if
     * it returns code 200 does plrk send the selected stocks, each carrying the chosen company's
     * express ID and name. A failure in the first step posts its message and skips the second.
     */
    public void ruku(Company c, boolean isRuku, boolean isSeal, String reason) {
        if (adapter.getItemCount() == 0) {
            return;
        }
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中数据");
            return;
        }
        if (selectCompanyDialog != null) selectCompanyDialog.dismiss();
        showProgress("正在执行中", false);
        RunWithPriority r = new RunWithPriority(System.currentTimeMillis(), () -> {
            // getSelectList is called on the worker thread. Its Stock objects are the ones given
            // express fields below.
            List<Stock> selects = adapter.getSelectList();
            List<Stock> ids = new ArrayList<>();
            for (Stock s : selects) {
                Stock st = new Stock();
                st.setStockId(s.getStockId());
                ids.add(st);
            }
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cjsc(isRuku, reason, ids);
            boolean ok = false;
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 200) {
                        ok = true;
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            if (!ok) {
                return;
            }
            List<Stock> stocks = new ArrayList<>();
            for (Stock st : selects) {
                st.setExpressId(c.getExpressId());
                st.setExpressName(c.getExpressName());
                stocks.add(st);
            }
            Call<HttpResponse<BatchResponse>> call2 = RetrofitClient.getClient().plrk(stocks);
            try {
                Response<HttpResponse<BatchResponse>> response = call2.execute();
                // A successful response with an empty body posts nothing to errorMsg.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            errorMsg.postValue("执行成功");
                        } else {
                            errorMsg.postValue(response.body().getMsg());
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
        MyThreadPool.getInstance().addTask(r);
    }

    AlertDialog selectReasonDialog;

    /**
     * The reason dialog is built once. On confirm it passes the entered reason and the agree flag
     * to delete.
     */
    public void showReasonSelect() {
        if (selectReasonDialog == null) {
            ErrorPushDialog2 d = new ErrorPushDialog2(getContext());
            d.setOnConfirmListener(new ErrorPushDialog2.OnConfirmListener() {
                @Override
                public void onConfirm(String reason, boolean agree) {
                    delete(reason, agree);
                }
            });
            selectReasonDialog = d.init();
        }
        selectReasonDialog.show();
    }

    OptionPopupwindow window;

    /**
     * Builds a new popup with the three action items each time and opens it beside pop_ll. The 34
     * dp and 125 dp offsets are converted to pixels; e.g. at density 2 they become 68 and 250, and
     * with a view 80 px high the popup is shifted 68 px left and 330 px up.
     */
    public void selectOperation(View v) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.error_push_pop, null, false);
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
        TextView tv1 = contentView.findViewById(R.id.tv1);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        TextView tv3 = contentView.findViewById(R.id.tv3);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        window = new OptionPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, ErrorPushActivity.this.getContext());
        window.init(false);
        window.showAsDropDown(pop_ll, -xOffset, -yOffset - v.getHeight());
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        getNotifyList(pageNum);
    }

    @Override
    public void onTimeSelected(String beginD) {
        if (TextUtils.equals(beginD, "所有日期")) {
            this.beginDate = "2018-01-01";
            this.endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(beginD, "最近一个月")) {
            this.beginDate = sdf.format(System.currentTimeMillis() - 2592000000L);
            this.endDate = sdf.format(System.currentTimeMillis());
        } else {
            this.beginDate = beginD;
            this.endDate = beginD;
        }
        pageNum = 1;
        getNotifyList(pageNum);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter == null) {
            return;
        }
        if (isChecked) {
            allSelected = true;
            adapter.selectAll();
        } else {
            if (allSelected) {
                adapter.clearAll();
            }
        }
        num.setText("已选" + adapter.getSelectCount() + "个");
    }

    int total = 0;

    /**
     * The reason dialog is closed even when nothing is selected. The cjsc call sends the agree
     * flag, the reason and the selected IDs, and a 200 result posts "删除成功", which reloads page 1.
     */
    public void delete(String reason, boolean agree) {
        if (selectReasonDialog != null) selectReasonDialog.dismiss();
        if (adapter.getItemCount() == 0) {
            return;
        }
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中数据");
            return;
        }
        showProgress("正在执行中", false);
        RunWithPriority r = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<Stock> selects = adapter.getSelectList();
            List<Stock> ids = new ArrayList<>();
            for (Stock s : selects) {
                Stock st = new Stock();
                st.setStockId(s.getStockId());
                ids.add(st);
            }
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cjsc(agree, reason, ids);
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 200) {
                        errorMsg.postValue("删除成功");
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(r);
    }
}
