/*
 * Searches parcels by one of four keys picked in a tab strip, within a date range picked from a
 * popup, and shows a paged list with pull-to-refresh and load-more on scroll. Each new search goes
 * through reload, which resets to page 1, and then through queryBarcodeDetail, which runs a
 * blocking Retrofit call on a thread pool and posts either a result to data or a message to
 * errorMsg. Observers on those two LiveData update the adapter, the empty-result text and the
 * paging flags that the scroll listener reads to decide when to ask for the next page.
 */
package com.evrovel.fengzhan.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.PackageAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.KcResponse2;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PackageSearchActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds results posted from the worker thread. Its observer drops any result whose page number
     * differs from pageNum.
     */
    private MediatorLiveData<KcResponse2> data;
    /**
     * Holds messages for failed requests. Besides showing a toast, its observer undoes a pending
     * page increment.
     */
    private MediatorLiveData<String> errorMsg;

    /**
     * The page being shown or fetched. reload resets it to 1, the scroll listener raises it, and
     * the error observer lowers it again if that page fails.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private PackageAdapter adapter;
    private RecyclerView list;
    private TextView noresult;
    private EditText query_text;
    private TextView time;
    private View del;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Start of the date range, set only when an option is picked. reload does not move it, so the
     * range keeps the start time from when the option was picked.
     */
    private String beginDate;
    /**
     * End of the date range. reload sets it to the current time before each new search.
     */
    private String endDate;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a next-page request is in flight. The scroll listener returns early while it is
     * set, so only one extra page is fetched at a time.
     */
    private boolean loadMore = false;
    /**
     * Set from each accepted reply. A null reply leaves it false, which stops paging.
     */
    private boolean isHasNextPage = false;
    /**
     * Adapter position of the last visible row. It is updated on every scroll event and compared
     * with the item count when scrolling stops.
     */
    private int lastVisibleItem = 0;

    private TabLayout tabLayout;
    /**
     * The order of these labels fixes the tab positions used by the hints in onTabSelected and by
     * queryBarcodeDetail, where position 3 takes the unpaged path.
     */
    private String[] titles = new String[]{"手机号", "单号", "取件码", "手机号(老)"};

    @Override
    public int getResID() {
        return R.layout.package_search;
    }


    @Override
    public void initData() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        initTabLayout();

        initRegex();
        initSound2();

        list = (RecyclerView) findViewById(R.id.list);
        noresult = (TextView) findViewById(R.id.noresult);
        del = findViewById(R.id.del);
        time = (TextView) findViewById(R.id.time);
        del.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        list.setLayoutManager(new MyLinearLayoutManager(this));
        adapter = new PackageAdapter(this, new ArrayList<>(), list);
        adapter.setShowCheck(false);
        list.addItemDecoration(new VerticalSpaceItemDecoration(4, 0));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loadMore) {
                    return;
                }
                // Acts only when scrolling stops with the final adapter row in view. For example,
                // with 10 rows, lastVisibleItem 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // With no further page, the footer is told that loading is finished and no
                    // request is made.
                    if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                        return;
                    }
                    // pageNum is raised before the request so the data observer, which compares
                    // the reply's page with pageNum, accepts the next page and appends it.
                    pageNum++;
                    loadMore = true;
                    adapter.setLoadMore();
                    queryBarcodeDetail(pageNum);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        query_text = (EditText) findViewById(R.id.query_text);
        // Only ASCII digits, ASCII letters and the hyphen can be typed. The hyphen is needed for
        // codes like the example in the third tab's hint.
        query_text.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a query, and only when there is text. Returning true
                // marks every editor action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (query_text.getText().length() > 0) {
                        reload();
                    }
                }
                return true;
            }
        });
        query_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field has text. INVISIBLE keeps its space
                // in the layout.
                del.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<KcResponse2>() {
            @Override
            public void onChanged(KcResponse2 kcResponse2) {
                // Drops a reply for another page, such as a late page 2 arriving after reload has
                // reset pageNum to 1. A null value skips this check.
                if (kcResponse2 != null && kcResponse2.getPageNum() != pageNum) {
                    //忽略非当前页的结果
                    return;
                }
                KeyBoardUtils.closeKeybord(query_text);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Cleared first so that a null reply ends paging.
                isHasNextPage = false;
                // Page 1 replaces the list and updates the empty-result message. Later pages
                // append and release the loadMore guard.
                if (pageNum == 1) {
                    if (kcResponse2 != null) {
                        isHasNextPage = kcResponse2.isHasNextPage();
                        adapter.setNewData(kcResponse2.getList());
                    } else {
                        adapter.clearData();
                    }
                    noresult.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                    // The message embeds the range label picked in the popup, except for the
                    // all-history option, which gets a plain no-result text.
                    if (TextUtils.equals(time.getText().toString(), "全部历史包裹")) {
                        noresult.setText("查无结果");
                    } else {
                        noresult.setText(time.getText().toString() + "内查无结果");
                    }
                } else {
                    loadMore = false;
                    if (kcResponse2 != null) {
                        isHasNextPage = kcResponse2.isHasNextPage();
                        adapter.addData(kcResponse2.getList());
                    }
                }
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // The default range is the last 30 days. The 30L keeps the product in long, because 30
        // days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        endDate = sdf.format(System.currentTimeMillis());
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failed next page rolls pageNum back, for example from 3 to 2, so the next
                // scroll to the bottom asks for page 3 again. Failures on page 1 leave the list as
                // it was.
                if (loadMore) {
                    loadMore = false;
                    pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
            }
        });
        // Deferred with post so the field takes focus and the keyboard opens after initData has
        // returned.
        query_text.post(new Runnable() {
            @Override
            public void run() {
                query_text.requestFocus();
                KeyBoardUtils.openKeybord(query_text, getContext());
            }
        });
    }

    /**
     * Adds one tab per title, then listens for selection. The listener is added after the tabs, so
     * adding them triggers no callback. Selecting a tab clears the field and the list, then sets a
     * hint for that search key. Reselecting a tab does nothing.
     */
    public void initTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                query_text.getText().clear();
                if (adapter != null)
                    adapter.clearData();
                noresult.setVisibility(View.VISIBLE);
                noresult.setText("");

                if (tab.getPosition() == 0) {
                    query_text.setHint("支持后4位查询");
                } else if (tab.getPosition() == 1) {
                    query_text.setHint("支持后4位查询");
                } else if (tab.getPosition() == 2) {
                    query_text.setHint("示例8-8888");
                } else if (tab.getPosition() == 3) {
                    query_text.setHint("仅支持全位手机号，查询老系统");
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Starts a fresh search. It dismisses the range popup, refuses blank input with a toast, moves
     * endDate to now and resets paging before requesting page 1.
     */
    public void reload() {
        if (window != null) {
            window.dismiss();
        }
        if (TextUtils.isEmpty(query_text.getText().toString().trim())) {
            ToastUtil.getInstance().showCenter("请输入查询内容");
            // A pull-to-refresh on an empty field has already shown the spinner, so it is stopped
            // here.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        endDate = sdf.format(System.currentTimeMillis());
        pageNum = 1;
        // Clearing loadMore lets the scroll listener page again even if an earlier next-page
        // request never returned.
        loadMore = false;
        swipeRefreshLayout.setRefreshing(true);
        queryBarcodeDetail(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(query_text.getText().toString().trim())) {
            reload();
        }
    }

    OptionPopupwindow window;

    /**
     * Forwards to reload. The View argument is not used.
     */
    public void query(View view) {
        reload();
    }


    /**
     * Opens a popup under the tapped view with four range options whose clicks go to onClick.
     * Picking an option changes the range and its label but does not run a search. The horizontal
     * offset is 7 dp converted to pixels for the screen density.
     */
    public void selectTime(View view) {
        KeyBoardUtils.closeKeybord(query_text);
        View root = LayoutInflater.from(this).inflate(R.layout.package_search_pop, null, false);
        TextView tv1 = (TextView) root.findViewById(R.id.tv1);
        TextView tv2 = (TextView) root.findViewById(R.id.tv2);
        TextView tv3 = (TextView) root.findViewById(R.id.tv3);
        TextView tv4 = (TextView) root.findViewById(R.id.tv4);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        window = new OptionPopupwindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        int xoffInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        window.showAsDropDown(view, xoffInPixels, 0);
    }

    @Override
    public void handleScanData(String data) {
        super.handleScanData(data);
        KeyBoardUtils.closeKeybord(query_text);
        if (!data.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        query_text.setText(data);
        query_text.setSelection(query_text.getText().length());
        reload();
    }

    public void queryBarcodeDetail(int pageNum) {
        // The request number is taken on the calling thread. The worker compares it with
        // latestRequest only after the blocking call returns.
        int request = ++latestRequest;
        // The blocking execute calls run on the pool rather than the main thread, so results are
        // delivered with postValue.
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            if (tabLayout.getSelectedTabPosition() != 3) {
                String requrl = RetrofitClient.getClient().getBarcodeDetailParams4(pageNum, 10, 0, beginDate, endDate, -2,
                        query_text.getText().toString(), true, tabLayout.getSelectedTabPosition());
                // getBarcodeDetailParams4 returns the string error when it rejects the input. In
                // that case a rule message is posted and no server call is made.
                if (!TextUtils.equals(requrl, "error")) {
                    Call<HttpResponse<KcResponse2>> call = RetrofitClient.getClient().getService().getBarcodeDetail2(token, requrl, "FZ_STOCK_QUERY");
                    try {
                        Response<HttpResponse<KcResponse2>> response = call.execute();
                        if (request != latestRequest) return;
                        // An unsuccessful status or an empty body falls through to the network
                        // message below, and so does an IOException.
                        if (!response.isSuccessful() || response.body() == null) {
                        } else {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    data.postValue(response.body().getData());
                                } else {
                                    // A null data field is sent as an empty result stamped with
                                    // the requested page, so the observer's page check still
                                    // accepts it.
                                    KcResponse2 emptyData = new KcResponse2();
                                    emptyData.setPageNum(pageNum);
                                    data.postValue(emptyData);
                                }
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                            // Each case the server answered returns here, so only the fall-through
                            // cases reach the network message.
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    errorMsg.postValue("网络异常");
                } else {
                    errorMsg.postValue("不符合查询规则");
                }
            } else {
                // Position 3 queries with only the field's text and no dates. Its plain list is
                // wrapped as page 1 with no next page, so paging never starts on this tab.
                final String requrl = RetrofitClient.getClient().getBarcodeDetailParams5(query_text.getText().toString());
                Call<HttpResponse<List<Stock>>> call = RetrofitClient.getClient().getService().getBarcodeDetail3(token, requrl, "FZ_STOCK_QUERY_OLD");
                try {
                    Response<HttpResponse<List<Stock>>> response = call.execute();
                    if (request != latestRequest) return;
                    if (!response.isSuccessful() || response.body() == null) {
                    } else {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                KcResponse2 kcResponse2 = new KcResponse2();
                                kcResponse2.setList(response.body().getData());
                                kcResponse2.setPageNum(1);
                                kcResponse2.setHasNextPage(false);
                                data.postValue(kcResponse2);
                            } else {
                                KcResponse2 emptyData = new KcResponse2();
                                emptyData.setPageNum(pageNum);
                                data.postValue(emptyData);
                            }
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    @Override
    public void onClick(View view) {
        if (window != null) {
            window.dismiss();
        }
        KeyBoardUtils.closeKeybord(query_text);
        if (view.getId() == R.id.search) {
            reload();
        } else if (view.getId() == R.id.del) {
            query_text.getText().clear();
            del.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.tv1) {
            time.setText(((TextView) view).getText());
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
            endDate = sdf.format(System.currentTimeMillis());
        } else if (view.getId() == R.id.tv2) {
            time.setText(((TextView) view).getText());
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000 * 3);
            endDate = sdf.format(System.currentTimeMillis());
        } else if (view.getId() == R.id.tv3) {
            time.setText(((TextView) view).getText());
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000 * 6);
            endDate = sdf.format(System.currentTimeMillis());
        } else if (view.getId() == R.id.tv4) {
            time.setText(((TextView) view).getText());
            beginDate = "2018-01-01 00:00:00";
            endDate = sdf.format(System.currentTimeMillis());
        }
    }


    @Override
    public void onRefresh() {
        reload();
    }
}
