/*
 * Shows a paged list of recharge or purchase records for an account, filtered by a date range,
 * with pull-to-refresh and load-more on scroll. initData wires the views and two LiveData
 * observers, sets a default 30-day range and calls reload. getRechargeList fetches one page of 10
 * on the thread pool and posts either the page to data or a message to errorMsg. The observers
 * then update the adapter on the main thread. pageNum, loadMore and isHasNextPage are shared
 * between the scroll listener, both observers and reload, and latestRequest numbers each request
 * so that replies from superseded requests are discarded.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.RechargeListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.RechargeListResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SelectTimeDialog2;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Response;

public class RechargeListActivity extends BaseActivity implements View.OnClickListener, SelectTimeDialog2.OnTimeSelectListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView list;
    private RechargeListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog selectTimeDialog;
    private TextView time;
    private MediatorLiveData<RechargeListResponse> data;
    /**
     * The page the list currently expects; the data observer accepts only a response whose page
     * number equals it.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private String beginDate;
    private String endDate;
    private MediatorLiveData<String> errorMsg;
    /**
     * Formats dates as yyyy-MM-dd for beginDate and endDate, which are sent as the query range.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    OptionPopupwindow window;
    private int queryStatus = -2;
    /**
     * True while a next-page request is in flight, so the scroll listener cannot start a second
     * one.
     */
    private boolean loadMore = false;
    private boolean isHasNextPage = false;
    int type;
    private String accountId;

    @Override
    public void initData() {
        // A type of 0 selects the recharge title and query kind 2 in getRechargeList; any other
        // value selects the purchase title and kind 4.
        type = getIntent().getIntExtra("type", 0);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(type == 0 ? "充值记录" : "购买记录");
        list = findViewById(R.id.list);
        accountId = getIntent().getStringExtra("id");
        time = findViewById(R.id.time);
        time.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        list.setLayoutManager(new MyLinearLayoutManager(this));
        adapter = new RechargeListAdapter(this, null, list, type);
        // Converts 5dp to pixels for the gap between rows; at a density of 3 this gives 15 px.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(space, 0));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loadMore) return;

                // Fires when scrolling stops with the last item showing; for example, with 11
                // items and last visible position 10, 10 + 1 == 11 triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                        return;
                    }
                    // pageNum is raised before the request, so that the reply's page number
                    // matches it in the data observer.
                    pageNum++;
                    loadMore = true;
                    adapter.setLoadMore();
                    getRechargeList(pageNum);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step so that onScrollStateChanged can compare it when
                // scrolling stops.
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<RechargeListResponse>() {
            @Override
            public void onChanged(RechargeListResponse rechargeListResponse) {
                // Drops replies for a page other than pageNum, for example a page 2 reply arriving
                // after reload has reset pageNum to 1.
                if (rechargeListResponse != null && rechargeListResponse.getPageNum() != pageNum) return;
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                isHasNextPage = false;
                // Any accepted response clears the in-flight flag, including page 1 after a reload
                // that superseded a running next-page request.
                loadMore = false;
                // Page 1 replaces the whole list, while later pages are appended.
                if (pageNum == 1) {
                    if (rechargeListResponse != null) {
                        isHasNextPage = rechargeListResponse.isHasNextPage();
                        adapter.setNewData(rechargeListResponse.getList());
                    } else
                        adapter.clearData();
                } else {
                    if (rechargeListResponse != null) {
                        isHasNextPage = rechargeListResponse.isHasNextPage();
                        adapter.addData(rechargeListResponse.getList());
                    }
                }
                adapter.loadMoreFinish(isHasNextPage);

            }
        });
        // The default range is the last 30 days. 30*24*3600 is 2,592,000, and multiplying by 1000L
        // makes 2,592,000,000 ms as a long, which is above the int limit.
        beginDate = sdf.format(System.currentTimeMillis() - 30 * 24 * 3600 * 1000L);
        endDate = sdf.format(System.currentTimeMillis());

        errorMsg = new MediatorLiveData<>();
        // Errors end the refresh spinner and release a pending next-page load, stepping pageNum
        // back so the same page can be requested again.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String toastString) {
                ToastUtil.getInstance().showCenter(toastString);
                if (loadMore) {
                    loadMore = false;
                    if (pageNum > 1)
                        pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.destory();
    }

    @Override
    public int getResID() {
        return R.layout.recharge_list;
    }

    /**
     * Last visible adapter position, updated by onScrolled.
     */
    private int lastVisibleItem = 0;

    /**
     * Restarts from page 1 for the current filters and closes the status popup if one is open.
     */
    public void reload() {
        if (window != null)
            window.dismiss();
        pageNum = 1;
        getRechargeList(1);
    }

    /**
     * Inflates the status popup, sends clicks on its four entries to onClick and shows it below
     * the given view.
     */
    public void selectStatus(View view) {
        View st = LayoutInflater.from(this).inflate(R.layout.status_popup, null, false);
        TextView tv1 = st.findViewById(R.id.tv1);
        TextView tv2 = st.findViewById(R.id.tv2);
        TextView tv3 = st.findViewById(R.id.tv3);
        TextView tv4 = st.findViewById(R.id.tv4);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        window = new OptionPopupwindow(st, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    /**
     * Runs on the pool thread, so results are handed to the main thread through postValue rather
     * than setValue.
     */
    public void getRechargeList(int page) {
        int request = ++latestRequest;
        RunWithPriority f = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Queries kind 2 or 4 for the date range, the given page, a page size of 10 and the
            // account id.
            Call<HttpResponse<RechargeListResponse>> call = RetrofitClient.getClient().getRechargeList(type == 0 ? 2 : 4, beginDate, endDate, page, 10, accountId);
            try {
                Response<HttpResponse<RechargeListResponse>> response = call.execute();
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else {
                                // A success with no data becomes an empty response carrying the
                                // requested page number, so the data observer still accepts it and
                                // ends the spinner and load-more state.
                                RechargeListResponse _data = new RechargeListResponse();
                                _data.setPageNum(page);
                                data.postValue(_data);
                            }

                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            // When the message is "登录失效", no value is posted to data or errorMsg;
                            // an app-local broadcast with action "com.evrovel.relogin" is sent
                            // instead.
                            Intent i = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(i);
                        } else
                            errorMsg.postValue(response.body().getMsg());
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
        MyThreadPool.getInstance().addTask(f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.time:
                // The time dialog is built once and reused on later clicks.
                if (selectTimeDialog == null) {
                    SelectTimeDialog2 selectTimeDialog2 = new SelectTimeDialog2(getContext());
                    selectTimeDialog2.setListener(this);
                    selectTimeDialog = selectTimeDialog2.init(1);
                }
                selectTimeDialog.show();
                break;
        }
    }

    @Override
    public void onTimeSelected(String begin) {
        // "所有日期" sets a range from 2018-01-01 to today, and "最近一个月" sets the last 30 days.
        if (TextUtils.equals(begin, "所有日期")) {
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(begin, "最近一个月")) {
            beginDate = sdf.format(System.currentTimeMillis() - 30 * 24 * 3600 * 1000L);
            endDate = sdf.format(System.currentTimeMillis());
        } else {
            // Any other selection is used as a single day, with both ends set to the same date.
            beginDate = begin;
            endDate = begin;
        }
        // Shows the chosen option on the time label, then reloads from page 1.
        time.setText(begin);
        reload();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1; the spinner is stopped by whichever observer receives
        // the reply.
        reload();
    }

}
