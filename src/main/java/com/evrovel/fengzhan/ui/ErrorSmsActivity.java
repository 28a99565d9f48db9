/*
 * Shows a paged list of failed notification records for a date range, lets the user select rows
 * and resend them or mark them as notified offline, and opens the parcel behind a row. Each
 * network call runs on MyThreadPool and posts its outcome to a MediatorLiveData observed on the
 * main thread: list pages go to data, failures and the batch-action success go to errorMsg, and
 * parcel lookups go to stockMediatorLiveData. The scroll listener, the observers and getNotifyList
 * share pageNum, loadMore, isHasNextPage and latestRequest, and each refresh or date change resets
 * pageNum to 1 before asking for page 1. Row selection lives in the adapter, while allSelected and
 * the selectAll box are kept in step through onCheckedChanged and onCheckChange.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ErrorSmsAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.bean.NotifySearchResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.dialog.ErrorSmsTipsDialog;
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

public class ErrorSmsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, ErrorSmsAdapter.OnCheckChangeListener, SelectTimeDialog2.OnTimeSelectListener, ErrorSmsAdapter.OnItemClickListener {

    private View pop_ll;
    OptionPopupwindow window;
    private RecyclerView list;
    private ErrorSmsAdapter adapter;
    /**
     * 1-based page that is shown or being fetched; the data observer ignores any reply whose page
     * number differs from it.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private CheckBox selectAll;
    private TextView num;
    private String token;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private AlertDialog selectTimeDialog;
    private View time;
    /**
     * queryStatus, beginDate and endDate are read by getNotifyList's background task when it runs,
     * not when it is queued, so changing them before a queued task starts changes what that task
     * asks for.
     */
    private int queryStatus = -1;
    private String beginDate;
    private String endDate;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MediatorLiveData<NotifySearchResponse> data;
    private MediatorLiveData<String> errorMsg2;
    /**
     * True only after the select-all box was checked; onCheckedChanged uses it to tell a user
     * uncheck, which clears every selection, from an uncheck forced by deselecting one row, which
     * keeps the rest.
     */
    private boolean allSelected = false;
    private MediatorLiveData<String> errorMsg;
    /**
     * Guards against requesting another page while one is in flight; cleared when any page result
     * or a request error arrives.
     */
    private boolean loadMore = false;
    /**
     * Taken from the last accepted page; when false, reaching the list end only closes the footer
     * instead of fetching.
     */
    private boolean isHasNextPage = false;
    /**
     * Adapter position of the last visible row, refreshed on every scroll so the idle check can
     * tell whether the end is in view.
     */
    private int lastVisibleItem = 0;
    private MediatorLiveData<Stock> stockMediatorLiveData;
    private boolean isSearchMode = false;
    int total = 0;

    @Override
    public int getResID() {
        return R.layout.error_sms;
    }

    @Override
    public void initData() {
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
        // Loads the next page when scrolling stops with the last row in view: with 10 rows and
        // lastVisibleItem 9, 9 + 1 == 10 matches. pageNum is raised before the request so the
        // reply's page number passes the data observer's check.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
               super.onScrollStateChanged(recyclerView, newState);
                // Skips while a page is in flight, so a second scroll stop cannot queue the same
                // page twice.
                if(loadMore)return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                   Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());
                   if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                        return;
                    }
                    pageNum++;
                    Logger.e("页数" + pageNum);
                    loadMore = true;
                    adapter.setLoadMore();
                    getNotifyList(pageNum);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                dismissProgress();
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                if (loadMore) {
                    loadMore = false;
                    // Rolls back the page raised by the scroll listener so the next scroll asks
                    // for the same page again: a failed page 3 leaves pageNum at 2, and the next
                    // scroll raises it back to 3.
                    if (pageNum > 1) pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
                // dealError posts this text on success; instead of a toast, the list reloads from
                // page 1 so the handled rows are refetched.
                if (TextUtils.equals(s, "处理成功")) {
                    pageNum = 1;
                    getNotifyList(pageNum);
                    return;
                }
                ToastUtil.getInstance().showCenter(s);
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<NotifySearchResponse>() {
            @Override
            public void onChanged(@Nullable NotifySearchResponse  notify) {
                // Drops a page that no longer matches pageNum, such as page 2 arriving after a
                // refresh has reset pageNum to 1.
                if (notify != null && notify.getPageNum() != pageNum)  return;
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                // Cleared first so a null page leaves no next page.
                isHasNextPage = false;
                // Page 1 replaces the rows, or empties them on null, and resets select-all; a
                // later page appends its rows and also resets select-all, while a null later page
                // changes only the footer.
                if(pageNum == 1){
                    loadMore = false;
                    allSelected = false;
                    // allSelected is already false here, so the onCheckedChanged this triggers
                    // does not call clearAll.
                    selectAll.setChecked(false);
                    if(notify!= null){
                        isHasNextPage = notify.isHasNextPage();
                        adapter.setNewData(notify.getList());
                    }else {
                        adapter.clearData();
                    }
                }else {
                    loadMore = false;
                    if(notify!= null){
                        allSelected = false;
                        selectAll.setChecked(false);
                        isHasNextPage = notify.isHasNextPage();
                        adapter.addData(notify.getList());
                    }
                }
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // Built after the observers but before the first request; LiveData delivers only to a
        // started owner, so adapter is set before any observer can run.
        adapter = new ErrorSmsAdapter(this, new ArrayList<>(), list);
        adapter.setListener(this);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        errorMsg2 = new MediatorLiveData<>();
        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
               if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

               ToastUtil.getInstance().showCenter(s);
               adapter.loadMoreFinish(false);
            }
        });
        pageNum = 1;
        // 2592000000 ms is 30 days, so the default range runs from 30 days ago through today.
        beginDate = sdf.format(System.currentTimeMillis() - 2592000000L);
        endDate = sdf.format(System.currentTimeMillis());
        getNotifyList(pageNum);
        stockMediatorLiveData = new MediatorLiveData<>();
        stockMediatorLiveData.observe(this, new Observer<Stock>() {
            @Override
            public void onChanged(@Nullable Stock stock) {
                dismissProgress();
                if(stock != null && stock.getStockId() != null){
                    Intent intent = new Intent(ErrorSmsActivity.this, NotifyInfoActivity.class);
                    intent.putExtra("data", stock);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取通知列表
     *
     * @param pageNum 页数
     */
    public void getNotifyList(int pageNum) {
        // Numbers this request; the task compares it with latestRequest after the call returns and
        // drops the reply if a newer list request started meanwhile, e.g. request 4 for the old
        // dates is discarded once onTimeSelected has started request 5.
        int request = ++latestRequest;
        RunWithPriority task = new RunWithPriority( System.currentTimeMillis(),()->  {
            // pageNum here is the parameter captured by the lambda, not the field; pages hold 10
            // rows.
            Call<HttpResponse<NotifySearchResponse>> call = RetrofitClient.getClient().notifySearch2(queryStatus, -2, beginDate, endDate, pageNum,  10);
            try {
                Response<HttpResponse<NotifySearchResponse>> response = call.execute();
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else{
                                // A success without data still posts an empty response tagged with
                                // the requested page, so the observer's page check passes and the
                                // spinner and footer are updated.
                                NotifySearchResponse data = new NotifySearchResponse();
                                data.setPageNum(pageNum);
                                this.data.postValue(data);
                            }
                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            // A session-expired message becomes a relogin broadcast through
                            // LocalBroadcastManager instead of a toast.
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        }else
                            errorMsg.postValue(response.body().getMsg());
                    }
                }else errorMsg.postValue("网络异常");
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }


    @Override
    public void onClick(View v) {
        // tv1 and tv2 are the options of the popup built in selectOperation, which registers this
        // activity as their click listener.
        if (v.getId() == R.id.pop_ll) selectOperation(v);
        else if(v.getId() == R.id.tv1) dealError(true, null);
        else if(v.getId() == R.id.tv2) dealError(false, "已线下通知");
        else if(v.getId() == R.id.time){
            // The date dialog is built on the first click and reused afterwards.
            if(selectTimeDialog == null) {
                SelectTimeDialog2 selectTimeDialog = new SelectTimeDialog2(getContext());
                selectTimeDialog.setListener(this);
                this.selectTimeDialog = selectTimeDialog.init(1);
            }
            selectTimeDialog.show();
        }

    }

    /**
     * 处理异常 (重新发送和线下通知)
     * @param isDeal true 重新发送  false 已线下通知
     * @param remark 处理原因
     */
    public void dealError(boolean isDeal, String remark) {
        // Closes the action popup first, even when nothing ends up being sent.
        if(window != null) window.dismiss();
        if(adapter.getItemCount() == 0)return;
        if(this.adapter.getSelectCount() == 0){
            ToastUtil.getInstance().showCenter("无选中数据");
            return;
        }
        showProgress("正在操作中。。。", false);
        RunWithPriority task = new RunWithPriority( System.currentTimeMillis(), ()->  {
            // The selection is read on the worker thread when the task runs, not when the option
            // is tapped.
            List<Notify> selectList = adapter.getSelectList();
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().dealError(selectList,isDeal, remark);
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        // This text makes the errorMsg observer reload page 1 instead of showing a
                        // toast.
                        errorMsg.postValue("处理成功");
                    } else errorMsg.postValue(response.body().getMsg());
                } else errorMsg.postValue(response.message());
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            // Runs after every outcome, failures included.
            selectList.clear();
        });
        MyThreadPool.getInstance().addTask(task);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 with the current date range.
        pageNum = 1;
        getNotifyList(1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(adapter == null) return;
        if(isChecked) {
            allSelected = true;
            adapter.selectAll();
        }else { if(allSelected) adapter.clearAll();}
        // The count comes from the adapter after either branch, so it reflects what selectAll or
        // clearAll left.
        num.setText("已选" + this.adapter.getSelectCount() + "个");
    }

    /**
     * 选择操作
     */
    public void selectOperation(View view) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.kc_popup, null, false);
        // The popup is moved 4dp left and up by the anchor's height plus 85dp, placing it above
        // pop_ll instead of below.
        int dip85 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        TextView tv1 = inflate.findViewById(R.id.tv1);
        TextView tv2 = inflate.findViewById(R.id.tv2);
        tv1.setText("重新发送");
        tv2.setText("已线下通知");
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        window = new OptionPopupwindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        window.showAsDropDown(pop_ll, -xOffset, -dip85 + -view.getHeight());
    }
    @Override
    public void onCheckChange(boolean isAllSelected) {
        if (adapter == null) return;
        // Unchecking the box while allSelected is false makes onCheckedChanged skip clearAll, so
        // the remaining row selections survive.
        if(!isAllSelected){
            allSelected = false;
            selectAll.setChecked(false);
        }
        num.setText("已选" + adapter.getSelectCount() + "个");
    }
    @Override
    public void onTimeSelected(String time) {
        // Three cases: the all-dates option uses a fixed earliest begin date through today, the
        // last-month option uses 30 days back through today, and any other text is one day used
        // for both bounds.
        if (TextUtils.equals(time, "所有日期")) {
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(time, "最近一个月")) {
            beginDate = sdf.format(System.currentTimeMillis() - 2592000000L);
            endDate = sdf.format(System.currentTimeMillis());
        } else {
            beginDate = time;
            endDate = time;
        }
        pageNum = 1;
        getNotifyList(1);
    }

    @Override
    public void onItemClick(Notify notify) {
        // Rows without a parcel id show a tips dialog with the waybill instead of a lookup.
        if(notify.getStockId() == null){
            ErrorSmsTipsDialog.showDialog(this, notify.getWayBill());
            return;
        }
        getStockById(notify.getStockId());

    }
    //查询包裹
    public void getStockById(String stockId) {
        // Closed by the stock observer on success or by the errorMsg observer on failure.
        showProgress("正在查询包裹数据。。。", false);
        RunWithPriority task = new RunWithPriority( System.currentTimeMillis(),()->  {
            Call<HttpResponse<Stock>> call = RetrofitClient.getClient().getStockById(stockId);
            try {
                Response<HttpResponse<Stock>> execute = call.execute();
                if (execute.isSuccessful() && execute.body() != null) {
                    if (execute.body().getCode() == 200) {
                        stockMediatorLiveData.postValue(execute.body().getData());
                    } else  errorMsg.postValue(execute.body().getMsg());
                } else  errorMsg.postValue(execute.message());
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }

        });
        MyThreadPool.getInstance().addTask(task);
    }


}
