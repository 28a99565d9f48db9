/*
 * Shows sync records ten per page, filtered by business scene, express company, push result and a
 * date range. Every filter change, pull-to-refresh and the first load go through reload, which
 * restarts at page 1. getNotifyList runs the Retrofit call on a pool thread and posts either the
 * page to data or a message to errorMsg. The observers of those two LiveData run on the main
 * thread and update the adapter, the refresh spinner and the paging flags. The scroll listener
 * asks for the next page when the list rests on its last item.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.SyncDataAdapter2;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.SyncDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog;
import com.evrovel.fengzhan.dialog.SelectTimeDialog2;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 数据同步页面
 */
public class SyncDataActivity2 extends BaseActivity implements View.OnClickListener,
        SelectTimeDialog2.OnTimeSelectListener, SwipeRefreshLayout.OnRefreshListener,
        SelectCompanyDialog.SelectCompanyListener {

    private RecyclerView list;

    private SyncDataAdapter2 adapter;

    private int pageNum = 1;

    private AlertDialog selectTimeDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView result, yewu, company_tv;

    private View time;

    private MediatorLiveData<SyncDataResponse> data;

    private MediatorLiveData<String> errorMsg;

    private String beginDate;

    private String endDate;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Sent as null when 0, so the request carries no company filter.
     */
    private int companyId = 0;//0为所有快递公司

    private int queryStatus = -2;

    private int scene = -1;//所有业务

    /**
     * Sent to the server as the push-status filter.
     */
    private int pushStatus = 0;//0为全部，1为上传成功，-1为上传失败。

    private Company company;

    OptionPopupwindow window;

    AlertDialog selectCompanyDialog;

    /**
     * True while a page 2+ request is in flight; it blocks further scroll-triggered loads so
     * pageNum is not bumped twice.
     */
    private boolean loadMore = false;

    /**
     * Taken from the last accepted page; when false, reaching the bottom only finishes the footer.
     */
    private boolean isHasNextPage = false;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    /**
     * Updated on every scroll so the idle-state check can test whether the last row is visible.
     */
    private int lastVisibleItem = 0;


    @Override
    public int getResID() {
        return R.layout.sync_data2;
    }


    @Override
    public void initData() {
        company = new Company();
        // Matches companyId 0 and is the preselected id handed to the company dialog.
        company.setExpressId("0");
        list = findViewById(R.id.list);
        result = findViewById(R.id.result);
        yewu = findViewById(R.id.yewu);
        company_tv = findViewById(R.id.company);
        time = findViewById(R.id.time);
        time.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        list.setLayoutManager(new MyLinearLayoutManager(this));
        adapter = new SyncDataAdapter2(this, new ArrayList<>(), list);
        list.addItemDecoration(new VerticalSpaceItemDecoration(2, 0));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loadMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 10 items the last visible position must be 9: 9 + 1 == 10.
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        if (!isHasNextPage) {
                            adapter.loadMoreFinish(false);
                            return;
                        }
                        // pageNum moves forward before the request, and errorMsg steps it back if
                        // the request fails.
                        pageNum++;
                        loadMore = true;
                        adapter.setLoadMore();
                        getNotifyList(pageNum);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        data = new MediatorLiveData<>();
        data.observe(this, new Observer<SyncDataResponse>() {
            @Override
            public void onChanged(SyncDataResponse response) {
                // A reply for any page other than the current one is ignored, while a null reply
                // passes through: on page 1 it clears the list.
                if (response != null && response.getPageNum() != pageNum) {//只管最新一页的数据回调
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Reset first so that a null reply on a later page stops further paging.
                isHasNextPage = false;
                if (pageNum == 1) {
                    if (response != null) {
                        isHasNextPage = response.isHasNextPage();
                        adapter.setNewData(response.getList());
                    } else {
                        adapter.clearData();
                    }
                } else {
                    // Cleared here, by a failed page-2+ request in errorMsg and by a reload.
                    loadMore = false;
                    if (response != null) {
                        isHasNextPage = response.isHasNextPage();
                        adapter.addData(response.getList());
                    }
                }
                adapter.loadMoreFinish(isHasNextPage);
            }
        });
        // The default range is the same "最近一个月" span that onTimeSelected sets, ending today.
        beginDate = sdf.format(System.currentTimeMillis() - 2592000000l);
        endDate = sdf.format(System.currentTimeMillis());

        // The observer stops the spinner and, for a failed load-more, rolls back the page. For
        // example, a failing page 3 sets pageNum back to 2, so the next scroll asks for page 3
        // again. A failed page 1 leaves the list as it was.
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                ToastUtil.getInstance().showCenter(msg);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (loadMore) {
                    loadMore = false;
                    pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
            }
        });

        // This runs last because the worker posts into data and errorMsg, so both must exist
        // before the first request.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Returning to page 1 and clearing loadMore makes the data observer replace the list rather
     * than append to it.
     */
    public void reload() {
        if (window != null) {
            window.dismiss();
        }
        pageNum = 1;
        loadMore = false;
        getNotifyList(pageNum);
    }

    public void selectYewu(View view) {
        if (window != null) {
            window.dismiss();
        }
        // A new popup is built on each open. Only the last one is kept in window, so the earlier
        // one is dismissed above.
        View popup = LayoutInflater.from(this).inflate(R.layout.status_popup, null, false);
        TextView tv1 = popup.findViewById(R.id.tv1);
        TextView tv2 = popup.findViewById(R.id.tv2);
        TextView tv3 = popup.findViewById(R.id.tv3);
        TextView tv4 = popup.findViewById(R.id.tv4);
        tv1.setText("全部");
        tv2.setText("入库");
        tv3.setText("出库");
        tv4.setText("问题件");
        tv1.setOnClickListener(yewuListener);
        tv2.setOnClickListener(yewuListener);
        tv3.setOnClickListener(yewuListener);
        tv4.setOnClickListener(yewuListener);
        window = new OptionPopupwindow(popup,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    public View.OnClickListener yewuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (window != null) {
                window.dismiss();
            }
            if (view.getId() == R.id.tv1) {
                yewu.setText("全部业务");
                // scene is the value sent to the server, and -1 means every business type.
                scene = -1;
            } else if (view.getId() == R.id.tv2) {
                yewu.setText("入库");
                scene = 11;
            } else if (view.getId() == R.id.tv3) {
                yewu.setText("出库");
                scene = 21;
            } else if (view.getId() == R.id.tv4) {
                yewu.setText("问题件");
                scene = 41;
            }
            // Every choice, including re-picking the current one, fetches page 1 again.
            reload();
        }
    };

    public void selectResult(View view) {
        if (window != null) {
            window.dismiss();
        }
        View popup = LayoutInflater.from(this).inflate(R.layout.status_popup, null, false);
        TextView tv1 = popup.findViewById(R.id.tv1);
        TextView tv2 = popup.findViewById(R.id.tv2);
        TextView tv3 = popup.findViewById(R.id.tv3);
        TextView tv4 = popup.findViewById(R.id.tv4);
        tv1.setText("全部");
        tv2.setText("成功");
        tv3.setText("失败");
        // Only three result options exist, so the fourth row is hidden and gets no listener.
        tv4.setVisibility(View.GONE);
        tv1.setOnClickListener(resultListener);
        tv2.setOnClickListener(resultListener);
        tv3.setOnClickListener(resultListener);
        window = new OptionPopupwindow(popup,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(view, 0, 0);
    }

    public View.OnClickListener resultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (window != null) {
                window.dismiss();
            }
            if (view.getId() == R.id.tv1) {
                result.setText("全部状态");
                pushStatus = 0;
            } else if (view.getId() == R.id.tv2) {
                result.setText("成功");
                pushStatus = 1;
            } else if (view.getId() == R.id.tv3) {
                result.setText("失败");
                pushStatus = -1;
            }
            reload();
        }
    };


    /**
     * The request number is taken on the calling thread and captured, so the worker can tell later
     * whether a newer request has started.
     */
    public void getNotifyList(int page) {
        int request = ++latestRequest;
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                RetrofitClient client = RetrofitClient.getClient();
                // The filters are read when the pool thread runs, not when the task is queued.
                // Page size is fixed at 10.
                Call<HttpResponse<SyncDataResponse>> call = client.syncData2(scene, companyId == 0 ? null : String.valueOf(companyId),
                        pushStatus, beginDate, endDate, page, 10);
                try {
                    Response<HttpResponse<SyncDataResponse>> response = call.execute();
                    // A stale reply is dropped before anything is posted, including errors, so an
                    // old failure cannot show a toast or roll back pageNum.
                    if (request != latestRequest) return;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                // The payload may itself be null, which the data observer treats
                                // as an empty page.
                                data.postValue(response.body().getData());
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
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time) {
            // The time dialog is built once and reused, so its listener and state persist across
            // openings.
            if (selectTimeDialog == null) {
                SelectTimeDialog2 timeDialog = new SelectTimeDialog2(getContext());
                timeDialog.setListener(this);
                selectTimeDialog = timeDialog.init(1);
            }
            selectTimeDialog.show();
        }
    }

    @Override
    public void onTimeSelected(String time) {
        if (TextUtils.equals(time, "所有日期")) {
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(time, "最近一个月")) {
            beginDate = sdf.format(System.currentTimeMillis() - 2592000000l);
            endDate = sdf.format(System.currentTimeMillis());
        } else {
            // Any other string is taken as one date in yyyy-MM-dd form, so the range covers that
            // single day.
            beginDate = time;
            endDate = time;
        }
        reload();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    public void selectCompany(View view) {
        // The dialog is built once, so its preselected id is the company current at the first
        // opening.
        if (selectCompanyDialog == null) {
            SelectCompanyDialog cd = new SelectCompanyDialog(this);
            selectCompanyDialog = cd.init(company.getExpressId());
            cd.setSelectCompanyListener(this);
        }
        selectCompanyDialog.show();
    }

    @Override
    public void onCompanySelect(Company company) {
        this.company = company;
        // expressId must be a numeric string, otherwise Integer.valueOf throws
        // NumberFormatException. "0" restores the all-companies filter.
        this.companyId = Integer.valueOf(company.getExpressId());
        company_tv.setText(company.getExpressName());
        reload();
    }
}
