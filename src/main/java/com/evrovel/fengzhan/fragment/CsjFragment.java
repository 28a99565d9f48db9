/*
 * Lists stock items for one of three time windows chosen by the "type" argument, with
 * pull-to-refresh, paging on scroll and two batch actions on the selected rows. The layout is a
 * ViewStub inflated on the first resume; its inflate callback runs initView, which builds the
 * list, the LiveData observers and the date range, then requests page 1. Requests run on
 * MyThreadPool and post into LiveData that the observers handle on the main thread: data for
 * pages, errorMsg2 for query failures and errorMsg for batch results. Afterwards the rows, the
 * selection count and the activity's per-window total are updated.
 */
package com.evrovel.fengzhan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.CsjListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.ChaoshiResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.CkResultDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.CsjActivity;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CsjFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, CsjListAdapter.OnCheckChangeListener, View.OnClickListener, ViewStub.OnInflateListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView list;
    private CheckBox selectAll;
    private TextView num;
    private CsjListAdapter adapter;

    private String token;
    private int companyId = 0;
    /**
     * Page currently shown or being loaded; rolled back by one when a load-more request fails.
     */
    private int pageNum = 1;
    private String beginDate;
    private String endDate;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Receives pages only through the current data_result source, so results of superseded
     * requests are no longer forwarded.
     */
    private MediatorLiveData<ChaoshiResponse> data;
    private MediatorLiveData<ChaoshiResponse> data_result;
    private MediatorLiveData<String> errorMsg;
    private MediatorLiveData<String> errorMsg2;
    /**
     * True only while "select all" was set by the checkbox; it decides whether unchecking the box
     * clears every row.
     */
    private boolean allSelected = false;

    /**
     * Set while a page beyond the first is in flight, to block further load-more triggers and to
     * mark a failure as needing a page rollback.
     */
    private boolean loadMore = false;
    private boolean isHasNextPage = false;
    private int lastVisibleItem = 0;

    private View pop_ll;
    OptionPopupwindow window;

    /**
     * 1, 2 or anything else picks the date window in initView and the activity counter in
     * updateNum.
     */
    private int type;
    private int total;
    private ViewStub viewStub;

    /**
     * Guards the one-time stub inflation per view; reset in onDestroyView.
     */
    boolean first = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must hold "type", otherwise this call throws on a null Bundle.
        type = getArguments().getInt("type");
        token = (String) SPUtils.get(FzApplication.getInstance(), "token", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewstub_csj, container, false);
        viewStub = view.findViewById(R.id.fragmentViewStub);
        viewStub.setOnInflateListener(this);

        pop_ll = view.findViewById(R.id.pop_ll);
        pop_ll.setOnClickListener(this);
        selectAll = (CheckBox) view.findViewById(R.id.selectAll);
        num = (TextView) view.findViewById(R.id.num);
        selectAll.setOnCheckedChangeListener(this);
        return view;
    }

    public void initView(View view) {
        // Skips setup if the fragment has already been destroyed.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        list = (RecyclerView) view.findViewById(R.id.list);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new VerticalSpaceItemDecoration(8, 0));
        if (getActivity() != null && getActivity() instanceof CsjActivity) {
            // Shares the activity's view pool when hosted by CsjActivity, so the fragments it
            // hosts can reuse row views.
            list.setRecycledViewPool(((CsjActivity) getActivity()).getRecycledViewPool());
        }
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loadMore) {
                    return;
                } else {
                    if (adapter == null) {
                        return;
                    }
                    // Loads the next page only when scrolling stops with the last adapter position
                    // visible; lastVisibleItem is kept current by onScrolled below.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                        Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());
                        if (!isHasNextPage) {
                            // No next page: the footer is told loading is over instead of sending
                            // a request.
                            adapter.loadMoreFinish(false);
                            return;
                        }
                        pageNum += 1;
                        Logger.e("页数" + pageNum);
                        // Set before the request so repeated idle events at the bottom do not
                        // request the same page twice.
                        loadMore = true;
                        adapter.setLoadMore();
                        queryBarcodeDetail(pageNum);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        adapter = new CsjListAdapter(getActivity(), new ArrayList<Stock>(), list);
        adapter.setListener(CsjFragment.this);
        list.setAdapter(adapter);
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
                // Every message ends the operation's progress dialog; the success message also
                // refreshes the rows.
                ((BaseActivity) getActivity()).dismissProgress();
                // Only the batch-reminder success message needs a redraw, because its worker
                // thread already edited the rows' notice time and status.
                if (TextUtils.equals(s, "催取成功")) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<ChaoshiResponse>() {
            @Override
            public void onChanged(ChaoshiResponse e) {
                // A response for a page other than the current one is stale, for example page 2
                // arriving after a refresh reset pageNum to 1, and is ignored.
                if (e != null && e.getPageNum() != pageNum) {
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Defaults to no more pages; only a non-null response below can turn paging back
                // on.
                isHasNextPage = false;
                if (pageNum == 1) {
                    // A first page replaces the list, so the total is reset and re-read; a null
                    // response leaves it at 0 and clears the rows.
                    total = 0;
                    if (adapter == null) {
                        if (e != null) {
                            total = e.getTotal();
                            adapter = new CsjListAdapter(getActivity(), e.getList(), list);
                            adapter.setListener(CsjFragment.this);
                            list.setAdapter(adapter);
                        }
                    } else {
                        if (e != null) {
                            total = e.getTotal();
                            isHasNextPage = e.isHasNextPage();
                            adapter.setNewData(e.getList());
                        } else {
                            adapter.clearData();
                        }
                    }
                    updateNum();
                } else {
                    loadMore = false;
                    if (e != null) {
                        // Appended rows arrive unselected, so "select all" no longer holds and the
                        // box is unchecked with the flag already false, so no rows are cleared.
                        CsjFragment.this.allSelected = false;
                        selectAll.setChecked(allSelected);
                        isHasNextPage = e.isHasNextPage();
                        adapter.addData(e.getList());
                    }
                }
                if (adapter != null) {
                    adapter.loadMoreFinish(isHasNextPage);
                }
            }
        });

        errorMsg2 = new MediatorLiveData<>();
        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ToastUtil.getInstance().showCenter(s);
                // A failed load-more gives back the page number it took, so the next scroll to the
                // bottom retries the same page.
                if (loadMore) {
                    loadMore = false;
                    pageNum -= 1;
                }
                if (adapter != null) {
                    adapter.loadMoreFinish(false);
                }
            }
        });
        pageNum = 1;
        if (type == 1) {
            // Offsets are in milliseconds: 4 * 24 * 3600 * 1000 = 345,600,000, and the largest, 7
            // days, is 604,800,000, within int range; type 1 covers 4 to 3 days ago, type 2 covers
            // 7 to 4 days ago.
            beginDate = sdf.format(System.currentTimeMillis() - 4 * 24 * 3600 * 1000);
            endDate = sdf.format(System.currentTimeMillis() - 3 * 24 * 3600 * 1000);
        } else if (type == 2) {
            beginDate = sdf.format(System.currentTimeMillis() - 7 * 24 * 3600 * 1000);
            endDate = sdf.format(System.currentTimeMillis() - 4 * 24 * 3600 * 1000);
        } else {
            // Any other type covers everything from a fixed start up to 7 days ago.
            beginDate = "2018-01-01 00:00:00";
            endDate = sdf.format(System.currentTimeMillis() - 7 * 24 * 3600 * 1000);
        }

        queryBarcodeDetail(pageNum);
    }

    /**
     * Sends the current total to the activity counter matching this fragment's type.
     */
    public void updateNum() {
        if (getActivity() == null || adapter == null) {
            return;
        }
        CsjActivity csjActivity = (CsjActivity) getActivity();
        if (type == 1) {
            csjActivity.changeTime1(total);
        } else if (type == 2) {
            csjActivity.changeTime2(total);
        } else {
            csjActivity.changeTime3(total);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stub is inflated once per view. Inflating triggers onInflate, which calls initView and
        // starts the first query.
        if (first) {
            first = false;
            viewStub.inflate();
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter's destory is called on every view teardown, and the next view inflates its
        // stub again on resume.
        super.onDestroyView();
        if (adapter != null) {
            adapter.destory();
        }
        first = true;
    }

    /**
     * Runs on the worker thread and blocks it, checking every 50 ms, until the activity's isMoving
     * returns false; only the posting of results waits, not the request.
     */
    public void waitforScroll() {
        if (getActivity() != null && getActivity() instanceof CsjActivity) {
            CsjActivity activity = (CsjActivity) getActivity();
            while (activity.isMoving()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void queryBarcodeDetail(int pageNum) {
        // Detaching the previous source means an earlier, still running request posts into a
        // LiveData nobody forwards from.
        if (data_result != null) {
            data.removeSource(data_result);
        }
        data_result = new MediatorLiveData<>();
        data.addSource(data_result, e -> {
            data.setValue(e);
        });
        // The lambda keeps its own source and the pageNum parameter, not the field, so a later
        // call cannot redirect this request's result.
        MediatorLiveData<ChaoshiResponse> result = data_result;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Requests 10 rows per page for the current date window.
            Call<HttpResponse<ChaoshiResponse>> chaoshijian = RetrofitClient.getClient().getChaoshijian("0", beginDate, endDate, pageNum, 10);
            try {
                Response<HttpResponse<ChaoshiResponse>> response = chaoshijian.execute();
                waitforScroll();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            if (response.body().getData() != null) {
                                result.postValue(response.body().getData());
                            } else {
                                // An empty success still yields a response carrying the requested
                                // page number, so the data observer's page check accepts it and
                                // clears or ends paging.
                                ChaoshiResponse chaoshiResponse = new ChaoshiResponse();
                                chaoshiResponse.setPageNum(pageNum);
                                result.postValue(chaoshiResponse);
                            }
                        } else {
                            errorMsg2.postValue(response.body().getMsg());
                        }
                        // Only a response with a body returns here; every other path, including an
                        // unsuccessful response and an IOException, reaches the generic network
                        // error below.
                        return;
                    }
                } else {
                    errorMsg2.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            errorMsg2.postValue("网络异常");
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Resets selection, counter text and paging before asking for page 1, so the first-page branch
     * of the data observer replaces the rows.
     */
    public void reload() {
        allSelected = false;
        selectAll.setChecked(allSelected);
        num.setText("已选0个");
        pageNum = 1;
        loadMore = false;
        queryBarcodeDetail(pageNum);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_ll) {
            selectOperation(v);
        } else if (v.getId() == R.id.tv1) {
            cq(null);
        } else if (v.getId() == R.id.tv2) {
            chuku(null);
        }
    }

    public void selectOperation(View view) {
        View popup = LayoutInflater.from(getContext()).inflate(R.layout.kc_popup, null, false);
        // showAsDropDown measures from the anchor's bottom, so a y offset of -(85dp + height)
        // places the popup 85dp above the anchor's top, shifted 4dp left.
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85f, getResources().getDisplayMetrics());
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        popup.findViewById(R.id.tv1).setOnClickListener(this);
        popup.findViewById(R.id.tv2).setOnClickListener(this);
        window = new OptionPopupwindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        window.showAsDropDown(pop_ll, -xOffset, -yOffset - view.getHeight());
    }

    /**
     * Sends the selected rows as a batch reminder; on success each sent row gets the current time
     * as notice time and a reminded status, and errorMsg then dismisses the progress dialog and
     * redraws.
     */
    public void cq(View view) {
        if (window != null) {
            window.dismiss();
        }
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            return;
        }
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
        ((BaseActivity) getActivity()).showProgress("正在操作中。。。", false);
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Read on the worker thread; the list is cleared after the call whatever the outcome.
            List<Stock> selectList = adapter.getSelectList();
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cq(selectList);
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        for (Stock s : selectList) {
                            s.setNoticeTime(sdf.format(System.currentTimeMillis()));
                            s.setErrorMsg("已催取");
                        }
                        errorMsg.postValue("催取成功");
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
            selectList.clear();
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Sends the selected rows as a batch outbound request; on success rows the server accepted are
     * removed, rejected ones keep the server's error text, and chukuFinish reports the counts.
     */
    public void chuku(View view) {
        if (window != null) {
            window.dismiss();
        }
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            return;
        }
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
        ((BaseActivity) getActivity()).showProgress("正在操作中。。。", false);
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<Stock> selectList = adapter.getSelectList();
            Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plck(selectList);
            try {
                Response<HttpResponse<BatchResponse>> response = call.execute();
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                    BatchResponse batchResponse = response.body().getData();
                    List<Stock> errorList = batchResponse.getErrorList();
                    // The adapter's list is edited on the UI thread. Selected
                    // items are removed unless the server lists them in errorList. The match uses
                    // Stock.equals through indexOf, and matched items stay in the list with the
                    // server's error message.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Posted before chukuFinish posts its own runnable, so the rows are
                        // already removed when chukuFinish redraws the list and reads the
                        // selection count.
                        activity.runOnUiThread(() -> {
                            Iterator<Stock> iterator = adapter.mList.iterator();
                            while (iterator.hasNext()) {
                                Stock stock = iterator.next();
                                if (stock.isSelected()) {
                                    // With no error list, every selected row counts as done and is
                                    // removed.
                                    if (errorList != null && errorList.size() > 0) {
                                        int index = errorList.indexOf(stock);
                                        if (index >= 0) {
                                            stock.setErrorMsg(errorList.get(index).getErrorMsg());
                                            continue;
                                        } else {
                                            iterator.remove();
                                        }
                                    } else {
                                        iterator.remove();
                                    }
                                }
                            }
                        });
                    }
                    chukuFinish(batchResponse.getTotalNum(), batchResponse.getSuccessNum(), batchResponse.getFailNum());
                    return;
                } else {
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            selectList.clear();
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Runs on the UI thread, ends the progress dialog, shows the result counts and updates the
     * list, checkbox, counter text and activity total.
     */
    public void chukuFinish(int totalNum, int successNum, int failNum) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            // The result may arrive after the fragment is destroyed, in which case nothing is
            // touched.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                return;
            }
            ((BaseActivity) getActivity()).dismissProgress();
            CkResultDialog.showDialog(getActivity(), totalNum, successNum, failNum);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Unchecking is limited to batches with a success; rows the server rejected stay
            // selected, so the counter below still counts them.
            if (successNum > 0) {
                allSelected = false;
                selectAll.setChecked(allSelected);
            }
            int selectedCount = adapter.getSelectCount();
            num.setText("已选" + selectedCount + "个");
            // Accepted rows leave the window: a total of 30 with 4 successes shows 26.
            total -= successNum;
            updateNum();
        }));
    }

    @Override
    public void onCheckChange(boolean allSelected) {
        if (adapter == null) {
            return;
        }
        if (!allSelected) {
            this.allSelected = false;
            selectAll.setChecked(this.allSelected);
        }
        num.setText("已选" + adapter.getSelectCount() + "个");
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs when onResume inflates the stub, so initView receives the inflated content.
        initView(inflated);
    }
}
