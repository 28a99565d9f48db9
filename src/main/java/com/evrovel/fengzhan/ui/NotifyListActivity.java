/*
 * Lists notification records ten per page, either filtered by send status and date range or
 * matched against typed search text. It supports pull-to-refresh and loads further pages when the
 * list is scrolled to its end. Each request runs on MyThreadPool and posts its result to the data
 * LiveData, whose main-thread observer replaces the list for page 1 and appends for later pages.
 * Failures go through errorMsg, which shows a toast and rolls back a failed page advance. pageNum,
 * loadMore, isHasNextPage and latestRequest are shared by the scroll listener, both observers and
 * the reload methods, and each reload resets paging before asking for page 1.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NotifyListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.NotifySearchResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SelectTimeDialog2;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Response;

public class NotifyListActivity extends BaseActivity implements View.OnClickListener, SelectTimeDialog2.OnTimeSelectListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView list;
    private NotifyListAdapter adapter;
    private MediatorLiveData<NotifySearchResponse> data;
    private boolean isSearchMode = false;//是否处于搜索状态
    private View search, search_ll, cancel, time, rl;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText query_text;
    private TextView status;
    /**
     * Status popup built by selectStatus. reload dismisses it, so choosing a status also closes
     * the menu.
     */
    OptionPopupwindow window;
    /**
     * Day-granular bounds in sdf's format, sent with every request. initData sets them to the last
     * 30 days and onTimeSelected replaces them.
     */
    private String beginDate, endDate;
    /**
     * Created on the first click of the time view and reused afterwards.
     */
    private AlertDialog selectTimeDialog;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The value -2 is set at start and by the first popup option, and is the all-results choice.
     */
    private int queryStatus = -2;//0.未发送 1.发送成功 -1.发送失败
    /**
     * Set while a next page is being fetched so repeated idle scroll events do not request it
     * again; cleared when a later page arrives, the request fails or the list is reloaded.
     */
    private boolean loadMore = false;
    private boolean isHasNextPage = false;//是否还有下一页
    /**
     * Adapter position of the last visible row. It is refreshed on every scroll and checked when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;
    /**
     * The 1-based page currently shown or being fetched. It is advanced before a next-page request
     * and moved back if that request fails.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private MediatorLiveData<String> errorMsg;
    @Override
    public void initData() {
        list = (RecyclerView) findViewById(R.id.list);
        status = (TextView) findViewById(R.id.status);
        search = findViewById(R.id.search);
        cancel = findViewById(R.id.cancel);
        search_ll = findViewById(R.id.search_ll);
        time = findViewById(R.id.time);
        search.setOnClickListener(this);
        cancel.setOnClickListener(this);
        time.setOnClickListener(this);
        rl = findViewById(R.id.rl);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        list.setLayoutManager(new MyLinearLayoutManager(this));
        adapter = new NotifyListAdapter(this, null, list);
        list.addItemDecoration(new VerticalSpaceItemDecoration(2, 0));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a next page is in flight, further idle events are ignored.
                if (loadMore) {
                    return;
                }
                // Fires only when scrolling stops with the final adapter row visible. For example,
                // with 10 rows, a last visible position of 9 matches because 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                    if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                    } else {
                        // pageNum is raised before the request so the data observer accepts only
                        // the reply for the new page. The current mode picks which endpoint is
                        // asked.
                        pageNum++;
                        loadMore = true;
                        adapter.setLoadMore();
                        if (isSearchMode) {
                            getNotifyList2(pageNum);
                        } else {
                            getNotifyList(pageNum);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        query_text = (EditText) findViewById(R.id.query_text);
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a search. Returning true
                // consumes every editor action, including empty submits.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 处理事件
                    if (query_text.getText().length() > 0) {
                        reload2();
                    }

                }
                return true;
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<NotifySearchResponse>() {
            @Override
            public void onChanged(NotifySearchResponse data) {
                // A reply for a page other than the current one is dropped, for example a page 2
                // reply arriving after a reload has reset pageNum to 1. A null value skips this
                // check.
                if (data != null && data.getPageNum() != pageNum) {
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Cleared first so that a null reply ends paging; only a reply that reports a next
                // page turns it back on.
                isHasNextPage = false;
                // Page 1 replaces the list, and a null value clears it. Later pages append and
                // release the loadMore guard.
                if (pageNum == 1) {
                    if (data != null) {
                        isHasNextPage = data.isHasNextPage();
                        adapter.setNewData(data.getList());
                    } else {
                        adapter.clearData();
                    }
                } else {
                    loadMore = false;
                    if (data != null) {
                        isHasNextPage = data.isHasNextPage();
                        adapter.addData(data.getList());
                    }
                }
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // 30L keeps the product in long: 30 * 24 * 60 * 60 * 1000 is 2,592,000,000, which is above
        // the int maximum of 2,147,483,647.
        beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        endDate = sdf.format(System.currentTimeMillis());
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
                // A failed next-page request undoes its page advance, so the next idle scroll asks
                // for the same page again. For example, pageNum 3 falls back to 2, and the retry
                // raises it to 3 again.
                if (loadMore) {
                    loadMore = false;
                    pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The first load uses filter mode with all statuses over the last 30 days.
        reload();
    }

    @Override
    public int getResID() {
        return R.layout.notify_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Reloads the filter-mode list from page 1 with the current queryStatus and dates, regardless
     * of isSearchMode.
     */
    public void reload() {
        if (window != null) {
            window.dismiss();
        }
        pageNum = 1;
        loadMore = false;
        getNotifyList(1);
    }

    /**
     * Search-mode counterpart of reload: it hides the keyboard and asks for page 1 matching the
     * query text.
     */
    public void reload2() {
        KeyBoardUtils.closeKeybord(query_text);
        pageNum = 1;
        loadMore = false;
        getNotifyList2(1);
    }

    //选择状态
    public void selectStatus(View view) {
        View v = LayoutInflater.from(this).inflate(R.layout.status_popup, null, false);
        TextView tv1 = v.findViewById(R.id.tv1);
        TextView tv2 = v.findViewById(R.id.tv2);
        TextView tv3 = v.findViewById(R.id.tv3);
        TextView tv4 = v.findViewById(R.id.tv4);
        // Each option is handled in onClick, which sets the label and queryStatus and then
        // reloads.
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        window = new OptionPopupwindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    /**
     * 获取通知记录
     */
    public void getNotifyList(int page) {
        // The request number is taken on the calling thread before queuing, so a later call always
        // holds a higher number than every call queued before it.
        int request = ++latestRequest;
        RunWithPriority priority = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Asks for this page, ten records per page, with the status filter and date bounds;
            // the second argument is always passed as -2.
            Call<HttpResponse<NotifySearchResponse>> call = RetrofitClient.getClient().notifySearch2(queryStatus, -2, beginDate, endDate, page, 10);
            try {
                Response<HttpResponse<NotifySearchResponse>> response = call.execute();
                // Checked after the blocking call returns. If another list request was started
                // meanwhile, this reply is discarded before it reaches data or errorMsg.
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else {
                                // A 200 reply without data becomes an empty response stamped with
                                // this page. That way the observer's page check still accepts it
                                // and ends the loading state.
                                NotifySearchResponse data = new NotifySearchResponse();
                                data.setPageNum(page);
                                this.data.postValue(data);
                            }
                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            //发送广播
                            Intent intent = new Intent("com.evrovel.relogin");
                            // A reply whose message equals the login-expired text is not shown as
                            // a toast. Instead, the relogin broadcast is sent through the
                            // application-wide LocalBroadcastManager.
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                    }
                } else {
                    // A non-2xx HTTP status is shown as the generic network-error text, not a
                    // server message.
                    errorMsg.postValue("网络异常");
                }

            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(priority);
    }

    /**
     * Same flow as getNotifyList, but for search mode: the query text is sent along with status
     * and dates. The text is read on the worker thread when the task runs, not when it is queued.
     */
    public void getNotifyList2(int page) {
        int request = ++latestRequest;
        RunWithPriority priority = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<NotifySearchResponse>> call = RetrofitClient.getClient().notifySearch3(queryStatus, beginDate, endDate, page, 10, query_text.getText().toString());
            // A null call from notifySearch3 is reported as a query-rule message without
            // contacting the server.
            if (call == null) {
                errorMsg.postValue("不符合查询规则");
                return;
            }
            try {
                Response<HttpResponse<NotifySearchResponse>> response = call.execute();
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else {
                                NotifySearchResponse data = new NotifySearchResponse();
                                data.setPageNum(page);
                                this.data.postValue(data);
                            }
                        } else if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                            //发送广播
                            Intent intent = new Intent("com.evrovel.relogin");
                            LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                        } else {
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
        });
        MyThreadPool.getInstance().addTask(priority);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time) {
            if (selectTimeDialog == null) {
                SelectTimeDialog2 dialog2 = new SelectTimeDialog2(getContext());
                dialog2.setListener(this);
                selectTimeDialog = dialog2.init(1);
            }
            selectTimeDialog.show();
        } else if (v.getId() == R.id.search) {
            search_ll.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
            isSearchMode = true;
        } else if (v.getId() == R.id.cancel) {
            isSearchMode = false;
            query_text.getText().clear();
            KeyBoardUtils.closeKeybord(query_text);
            search_ll.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            reload();
        } else if (v.getId() == R.id.tv1) {
            status.setText("全部结果");
            queryStatus = -2;
            reload();
        } else if (v.getId() == R.id.tv2) {
            status.setText("发送成功");
            queryStatus = 1;
            reload();
        } else if (v.getId() == R.id.tv3) {
            status.setText("未发送");
            queryStatus = 0;
            reload();
        } else if (v.getId() == R.id.tv4) {
            status.setText("发送失败");
            queryStatus = -1;
            reload();
        }
    }

    @Override
    public void onTimeSelected(String time) {
        // "All dates" runs from a fixed earliest day through today, and "last month" uses the same
        // 30-day window as initData. Any other value is taken as a single day and used as both
        // bounds.
        if (TextUtils.equals(time, "所有日期")) {
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(time, "最近一个月")) {
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
            endDate = sdf.format(System.currentTimeMillis());
        } else {
            beginDate = time;
            endDate = time;
        }
        reload();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 in whichever mode is active. The spinner is stopped later
        // by the data or errorMsg observer.
        if (isSearchMode) {
            reload2();
        } else {
            reload();
        }
    }
}
