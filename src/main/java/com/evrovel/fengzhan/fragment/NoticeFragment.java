/*
 * Shows a paged list of notification records from the server, filtered by send status, delivery
 * method and date range, or, in search mode, by a typed or scanned query string. Filter changes,
 * pull-to-refresh, leaving search and the first resume all go through reload, which resets to page
 * 1 and calls getNotifyList; search-mode actions go through reload2 and getNotifyList2 instead.
 * Both fetchers run a blocking Retrofit call on a MyThreadPool worker and post the result to the
 * data or errorMsg LiveData, whose observers update the adapter and the refresh spinner on the
 * main thread. Paging state in pageNum, loadMore and isHasNextPage is shared by the scroll
 * listener, the fetchers and the data observer, and stale replies are dropped by both a request
 * counter and a page-number check.
 */
package com.evrovel.fengzhan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NotifyListAdapter;
import com.evrovel.fengzhan.base.BaseFragment;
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

/**
 * Acts as the click listener for its own views and for the status popup, as the date callback of
 * SelectTimeDialog2, and as the pull-to-refresh listener.
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener, SelectTimeDialog2.OnTimeSelectListener, SwipeRefreshLayout.OnRefreshListener {

    /** ======================================= 成员变量 开始 ======================================= **/

    private RecyclerView list;
    private TextView status; //选择状态，文本控件
    private TextView type; //选择方式，文本控件
    private View search; // 搜索按钮
    private View cancel; // 搜索取消按钮
    private View search_ll;
    private EditText query_text; //查询文本
    private View time; //时间查询，按钮
    private View rl;
    /**
     * Written from worker threads with postValue and read by the observer registered in initData.
     */
    private MediatorLiveData<NotifySearchResponse> data; //搜索后的数据
    /**
     * Carries a message to toast; posting it also stops the refresh spinner.
     */
    private MediatorLiveData<String> errorMsg; //搜索后的httpMsg
    private NotifyListAdapter adapter; // 列表适配器
    /**
     * Page currently shown or being loaded; the data observer ignores any reply whose page differs
     * from it.
     */
    private int pageNum = 1; //当前页码

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private AlertDialog selectTimeDialog; //选择时间Dialog
    private SwipeRefreshLayout swipeRefreshLayout; //刷新控件
    private boolean isSearchMode = false; //是否点击了查询图标，进入搜索模式
    private String beginDate; //起始日期
    private String endDate; //结束日期
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Status filter sent to both fetchers; -2 matches the all-results label, and 1, 0 and -1 are
     * set by the other three status options in onClick.
     */
    private int queryStatus = -2;
    /**
     * Method filter; -2 is the all-methods option, and 2, 1 and 4 come from the other options in
     * typeOnClick. Only getNotifyList sends it.
     */
    private int query_type = -2;
    /**
     * Set when a next-page request starts and cleared by the data observer, so the scroll listener
     * does not request the same page twice.
     */
    private boolean loadMore = false; //控制load more的逻辑只执行一遍
    private boolean isHasNextPage = false; // 是否还有下一页
    /**
     * Position of the last visible row, kept current by onScrolled and read when scrolling stops.
     */
    private int lastVisibleItem = 0;
    /**
     * Makes onResume load data only the first time the fragment resumes.
     */
    boolean first = true; //要求进页面后立即查询一次

    /** ======================================= 成员变量 结束 ======================================= **/

    public static NoticeFragment newInstance(String type) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the fragment by the tag "notice" and creates it if absent; an existing one is reloaded
     * before the show or hide branch, so hiding it also starts a fetch.
     */
    public static void showFragment(FragmentActivity activity, boolean showOrHide) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("notice");
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new NoticeFragment();
            // The tag given here is what findFragmentByTag looks up on later calls.
            ft.add(R.id.content, fragment, "notice");
        } else {
            ((NoticeFragment)fragment).reload();
        }
        if (showOrHide) { //显示
            // Capping the lifecycle at RESUMED lets the fragment reach onResume, where its first
            // load runs; commitAllowingStateLoss commits even after state is saved, so the change
            // can be lost on restore.
            ft.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
        } else { //隐藏
            ft.hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Binds views and listeners, builds the adapter and scroll-based paging, and creates the two
     * LiveData objects with their observers; the default date range is also set here.
     */
    @Override
    public void initData(View view) {
        list = view.findViewById(R.id.list);
        status = view.findViewById(R.id.status);
        type = view.findViewById(R.id.type);
        search = view.findViewById(R.id.search);
        cancel = view.findViewById(R.id.cancel);
        search_ll = view.findViewById(R.id.search_ll);
        time = view.findViewById(R.id.time);
        search.setOnClickListener(this);
        status.setOnClickListener(this);
        type.setOnClickListener(this);
        cancel.setOnClickListener(this);
        time.setOnClickListener(this);
        rl = view.findViewById(R.id.rl);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // The adapter starts with no data; rows appear when the first page reaches the data
        // observer.
        adapter = new NotifyListAdapter(getContext(), null, list);
        list.addItemDecoration(new VerticalSpaceItemDecoration(2, 0));
        list.setAdapter(adapter);
        //设置RecyclerView 滚动监听
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a next page is in flight, further idle events are ignored.
                if (loadMore) { //如果正在加载数据，就直接返回
                    return;
                }
                // Fires only when scrolling stops with the last row in view; e.g. with 10 items
                // and lastVisibleItem 9, 9 + 1 == 10 passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (isHasNextPage) {
                        // The page is advanced before the request so the observer's page check
                        // accepts the reply for this new page.
                        pageNum++;
                        //回调加载更多数据
                        loadMore = true;
                        //调用此方法后，加载数据中。。。。
                        adapter.setLoadMore();
                        // The next page uses the same fetcher as the current list, so search
                        // results keep paging by the query text.
                        if (isSearchMode) {
                            getNotifyList2(pageNum);
                        } else {
                            getNotifyList(pageNum);
                        }
                    } else {
                        //没有更多数据了
                        adapter.loadMoreFinish(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the manager set above being a LinearLayoutManager.
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        query_text = view.findViewById(R.id.query_text);
        // Limits typed input to ASCII digits, letters and the hyphen.
        query_text.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a query; returning true
                // consumes every editor action either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //到这一步，就可以直接查了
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
            public void onChanged(NotifySearchResponse response) {
                // Drops a late reply for another page; e.g. after loading page 3 the user
                // refreshes, pageNum becomes 1, and a page-3 reply arriving now is ignored. A null
                // response passes through and is treated as empty.
                if (response != null && response.getPageNum() != pageNum) { //页码与当前页不一致的旧结果，直接丢弃
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Reset first so a null response leaves paging stopped.
                isHasNextPage = false;
                // Page 1 replaces the whole list; any later page is appended.
                if (pageNum == 1) { //第一页，替换全部数据
                    // Clearing the lock here also releases a load-more that was pending when a
                    // reload started.
                    loadMore = false; // 重新加载后解除load more的锁定
                    if (response != null) {
                        isHasNextPage = response.isHasNextPage();
                        adapter.setNewData(response.getList());
                    } else {
                        adapter.clearData();
                    }
                } else {
                    // loadMore is cleared for later pages here, and for page 1 above so that a
                    // reload or refresh releases a stuck load-more.
                    loadMore = false; // 加载完成设为false
                    if (response != null) {
                        isHasNextPage = response.isHasNextPage();
                        adapter.addData(response.getList());
                    }
                }
                // Tells the adapter whether to keep offering another page.
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // Thirty days back: 1000L × 60 × 60 × 24 × 30 = 2,592,000,000 ms, which exceeds the int
        // maximum of 2,147,483,647, so the long literal is needed to avoid overflow.
        beginDate = sdf.format(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30);
        endDate = sdf.format(System.currentTimeMillis());
        errorMsg = new MediatorLiveData<>();
        // Shows the message and stops the spinner; the list and paging flags are left as they are.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                ToastUtil.getInstance().showCenter(msg);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Scanned text is used only in search mode; otherwise it is ignored. The cursor moves to the
     * end before the search starts.
     */
    public void handleScanData(String data) {
        if (isSearchMode) {
            query_text.setText(data);
            query_text.setSelection(query_text.getText().length());
            reload2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes do not refetch; showFragment reloads an existing fragment instead.
        if (first) {
            first = false;
            reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Closes any open filter popup, returns to page 1 and the top of the list, and fetches with
     * the current status, method and date filters.
     */
    public void reload() {
        if (window != null) {
            window.dismiss();
        }
        pageNum = 1;
        list.scrollToPosition(0);
        getNotifyList(pageNum);
    }

    @Override
    public int getFragmentID() {
        return R.layout.notify_list;
    }

    OptionPopupwindow window;

    /**
     * 点击选择状态
     *
     * @param view
     */
    public void selectStatus(View view) {
        // The four options call this fragment's onClick, where their ids map to status values.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.status_popup, null, false);
        TextView tv1 = inflate.findViewById(R.id.tv1);
        TextView tv2 = inflate.findViewById(R.id.tv2);
        TextView tv3 = inflate.findViewById(R.id.tv3);
        TextView tv4 = inflate.findViewById(R.id.tv4);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        // The new popup replaces the window field, which reload later dismisses.
        window = new OptionPopupwindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    /**
     * 点击选择方式
     *
     * @param view
     */
    public void selectType(View view) {
        // Any open popup is dismissed first so only one filter menu is shown.
        if (window != null) {
            window.dismiss();
            window = null;
        }
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.type_popup, null, false);
        TextView tv1 = inflate.findViewById(R.id.tv1);
        TextView tv2 = inflate.findViewById(R.id.tv2);
        TextView tv3 = inflate.findViewById(R.id.tv3);
        TextView tv4 = inflate.findViewById(R.id.tv4);
        tv1.setOnClickListener(typeOnClick);
        tv2.setOnClickListener(typeOnClick);
        tv3.setOnClickListener(typeOnClick);
        tv4.setOnClickListener(typeOnClick);
        window = new OptionPopupwindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    /**
     * Handles the method popup: each option sets the label and method code, then reloads from page
     * 1.
     */
    public View.OnClickListener typeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv1) {
                type.setText("全部方式");
                query_type = -2;
                reload();
            } else if (v.getId() == R.id.tv2) {
                type.setText("短信");
                query_type = 2;
                reload();
            } else if (v.getId() == R.id.tv3) {
                type.setText("微信");
                query_type = 1;
                reload();
            } else if (v.getId() == R.id.tv4) {
                type.setText("线下");
                query_type = 4;
                reload();
            }
        }
    };

    /**
     * 按输入的查询文本从第一页开始搜索
     */
    public void reload2() {
        // Closes the keyboard and starts the text search from page 1; unlike reload it does not
        // scroll to the top.
        KeyBoardUtils.closeKeybord(query_text);
        pageNum = 1;
        getNotifyList2(1);
    }

    /**
     * Builds the filtered request, runs it off the main thread and posts either the data, an error
     * message or a re-login broadcast.
     */
    public void getNotifyList(int pageNum) {
        // Each call takes a new number; the worker checks it after the blocking call so a reply
        // overtaken by a newer request is discarded.
        int request = ++latestRequest;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Page size is 10; pageNum here is the parameter captured by the lambda, not the
            // field.
            Call<HttpResponse<NotifySearchResponse>> call = RetrofitClient.getClient().notifySearch2(queryStatus, query_type, beginDate, endDate, pageNum, 10);
            try {
                Response<HttpResponse<NotifySearchResponse>> response = call.execute();
                if (request != latestRequest) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A 200 with no data still posts an empty response carrying the page
                        // number, so the observer accepts it, clears page 1 or ends a load-more.
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else {
                                NotifySearchResponse r = new NotifySearchResponse();
                                r.setPageNum(pageNum);
                                data.postValue(r);
                            }
                        } else {
                            // The login-expired message triggers a local broadcast for re-login
                            // instead of a toast.
                            if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                Intent i = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(i);
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }
                    }
                } else {
                    // Non-2xx HTTP replies and IO failures both post the same network-error
                    // message; a successful reply with a null body posts nothing.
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
     * Same flow as getNotifyList, but queries by the input text, status and dates, without the
     * method filter.
     */
    public void getNotifyList2(int pageNum) {
        int request = ++latestRequest;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<NotifySearchResponse>> call = RetrofitClient.getClient().notifySearch3(queryStatus, beginDate, endDate, pageNum, 10, query_text.getText().toString());
            // A null call posts a query-rule message instead of a network request; this path does
            // not check the request number.
            if (call == null) {
                errorMsg.postValue("不符合查询规则");
            } else {
                try {
                    Response<HttpResponse<NotifySearchResponse>> response = call.execute();
                    if (request != latestRequest) return;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    data.postValue(response.body().getData());
                                } else {
                                    NotifySearchResponse r = new NotifySearchResponse();
                                    r.setPageNum(pageNum);
                                    data.postValue(r);
                                }
                            } else {
                                if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                    Intent i = new Intent("com.evrovel.relogin");
                                    LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(i);
                                } else {
                                    errorMsg.postValue(response.body().getMsg());
                                }
                            }
                        }
                    } else {
                        errorMsg.postValue("网络异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Dispatches clicks from the toolbar views and from the status popup's options.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.time) {
            // The date dialog is built once and reused on later clicks.
            if (selectTimeDialog == null) {
                SelectTimeDialog2 select = new SelectTimeDialog2(getContext());
                select.setListener(this);
                selectTimeDialog = select.init(1);
            }
            selectTimeDialog.show();
        } else if (view.getId() == R.id.search) {
            // Entering search mode only swaps the visible bars; no request runs until a search
            // action or a scan.
            search_ll.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
            isSearchMode = true;
        } else if (view.getId() == R.id.cancel) {
            // Leaving search clears the text and keyboard, restores the filter bar and reloads the
            // filtered list.
            isSearchMode = false;
            query_text.getText().clear();
            KeyBoardUtils.closeKeybord(query_text);
            search_ll.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            reload();
        } else if (view.getId() == R.id.tv1) {
            status.setText("全部结果");
            queryStatus = -2;
            reload();
        } else if (view.getId() == R.id.tv2) {
            status.setText("发送成功");
            queryStatus = 1;
            reload();
        } else if (view.getId() == R.id.tv3) {
            status.setText("未发送");
            queryStatus = 0;
            reload();
        } else if (view.getId() == R.id.tv4) {
            status.setText("发送失败");
            queryStatus = -1;
            reload();
        } else if (view.getId() == R.id.status) {
            selectStatus(view);
        } else if (view.getId() == R.id.type) {
            selectType(view);
        }
    }

    /**
     * Sets beginDate and endDate from the dialog's choice, then reloads from page 1.
     */
    @Override
    public void onTimeSelected(String time) {
        if (TextUtils.equals(time, "所有日期")) {
            // The all-dates choice uses a fixed start date through today.
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(time, "最近一个月")) {
            // The recent-month choice uses the same 30-day span as the default set in initData.
            beginDate = sdf.format(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30);
            endDate = sdf.format(System.currentTimeMillis());
        } else {
            // Any other value is used as both bounds, giving a single-day range.
            beginDate = time;
            endDate = time;
        }
        reload();
    }

    /**
     * The spinner is stopped by either observer when the reply or error arrives.
     */
    @Override
    public void onRefresh() {
        // Refresh repeats the current kind of query, keeping search results in search mode.
        if (isSearchMode) {
            reload2();
        } else {
            reload();
        }
    }

}
