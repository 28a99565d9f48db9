/*
 * Shows shipment records fetched from the server for one express company and a time window, and
 * lets the user select rows and run batch server calls on them (cq and chuku). Every network call
 * runs as a RunWithPriority task on MyThreadPool. Results return to the main thread through the
 * stocks and errorMsg LiveData or through runOnUiThread. The filter state (expressId, start, end)
 * is set by the radio buttons in ll, the time picker result and reset, then read by search;
 * confirm closes the right-hand drawer and searches again. The batch calls act on whatever rows
 * the adapter currently reports as selected.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ZhiliujianAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.ChaoshiResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.SysSetting;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.CkResultDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.ListUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the "more" button and as the shared checked-change listener for
 * every company radio button added to ll.
 */
public class ZhiliujianActivity extends BaseActivity implements View.OnClickListener, RadioButton.OnCheckedChangeListener {

    private RecyclerView list;
    private LinearLayout ll;
    private ZhiliujianAdapter adapter;
    /**
     * Holds the application's company list; onCreate adds one radio button per entry after the
     * "全部" button.
     */
    private List<Company> companies;
    private TextView time;//在库时间
    private CheckBox selectAll;//全选
    DrawerLayout drawer;
    private TextView duration;//在库时长
    private TextView num;//已选个数
    /**
     * Set only by initSetting from the saved per-user settings.
     */
    int chaoshi_hour;//超时间隔（小时）

    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zhiliujian);

        ll = findViewById(R.id.ll);
        selectAll = findViewById(R.id.selectAll);
        // Ties the header checkbox to the adapter's selection. Unchecking it in code, as the
        // stocks observer does, also clears the selection through this listener.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.unSelectAll();
                }
            }
        });
        drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimary));

        time = findViewById(R.id.time);
        time.setText("1月1日 00:00~" + sdf.format(System.currentTimeMillis()));
        duration = findViewById(R.id.duration);

        num = findViewById(R.id.num);

        findViewById(R.id.more).setOnClickListener(this);

        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // Converts 80 dp to pixels for the item decoration; at a display density of 2.0 this gives
        // 160 px.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(10, h));
        list.setHasFixedSize(true);
        adapter = new ZhiliujianAdapter(new ArrayList<>());
        // Called by the adapter whenever its selection changes, so the "已选N个" label always matches
        // getSelectCount.
        adapter.setSelectInterface(new ZhiliujianAdapter.SelectInterface() {
            @Override
            public void onSelectChanged() {
                int selectCount = adapter.getSelectCount();
                num.setText("已选" + selectCount + "个");
            }
        });
        list.setAdapter(adapter);
        ListUtils.closeDefaultAnimator(list);

        // Both LiveData objects exist before any task can run. Pool threads call postValue, and
        // the observers below run on the main thread, only while this activity is at least
        // STARTED.
        stocks = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                //重新设置数据
                dismissProgress();
                // Replaces the whole list and then unchecks the header box, which clears any
                // selection carried over.
                adapter.changeData(stocks);
                selectAll.setChecked(false);
            }
        });
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });

        companies = FzApplication.getInstance().getCompanies();
        // "全部" is tagged "0", which equals the initial expressId, so addCompany checks it.
        addCompany("全部", "0");
        if (companies != null && companies.size() > 0) {
            for (Company company : companies) {
                addCompany(company.getExpressName(), company.getExpressId());
            }
        }

        // Listeners are attached only after every button is added, so the setChecked call inside
        // addCompany does not trigger onCheckedChanged.
        int childCount = ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = ll.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                rb.setOnCheckedChangeListener(this);
            }
        }

        initSetting();

        // The first search covers everything from 1 January 2018 00:00 up to now, for expressId
        // "0".
        Calendar cal = Calendar.getInstance();//使用日历类
        // Month is zero-based, so 0 is January. The time of day is set to 00:00:00.000.
        cal.set(2018, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        start = cal.getTimeInMillis();//设置开始时间
        end = System.currentTimeMillis();//设置终止时间
        search(null);
    }

    private boolean inSelectMode = false;

    /**
     * sdf formats the on-screen labels. sdf2 formats the times sent to the server and the notice
     * time, e.g. "2018-01-01 00:00:00".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Read by search when it builds the request. Updated by onCheckedChanged and reset; "0"
     * matches the "全部" button.
     */
    private String expressId = "0";

    /**
     * @param name 快递公司名称
     * @param id   快递公司代码
     * @desc 添加快递公司单选按钮
     */
    public void addCompany(String name, String id) {
        // Inflating with ll as parent but without attaching gives the button ll's layout params;
        // it is attached explicitly at the end.
        RadioButton rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_item, ll, false);
        rb.setText(name);
        rb.setTag(id);

        // Checks the button whose tag matches the current expressId, so the initial filter is
        // shown as selected.
        if (TextUtils.equals(expressId, id)) {
            rb.setChecked(true);
        }
        ll.addView(rb);
    }

    @Override
    public void initData() {
        overrideAnimation = false;
    }

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter.destory();
    }

    public void initSetting() {
        String currentUser = (String) SPUtils.get(this, "currentUser", "");
        String str = (String) SPUtils.get(this, currentUser + "syssetting", "");
        // The current user name is read first and prefixes the settings key; for user "u1" the key
        // is "u1syssetting". An empty value falls back to a default SysSetting, otherwise the
        // stored JSON is parsed with Gson.
        SysSetting sysSetting = TextUtils.isEmpty(str) ? new SysSetting() : new Gson().fromJson(str, SysSetting.class);

        //超时间隔
        chaoshi_hour = Integer.valueOf(sysSetting.getCH_FZ());
    }

    @Override
    public void handleScanData(String data) {
        super.handleScanData(data);
    }

    OptionPopupwindow window;

    /**
     * Both ids open the filter drawer on the right.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                drawer.openDrawer(Gravity.RIGHT);
                break;
            case R.id.tv3:
                drawer.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Sends the selected rows with the cq call. On code 200 it stamps each sent row with the
     * current time and the message "已催取", then redraws the list.
     */
    public void cq(View view) {
        if (window != null) {
            window.dismiss();
        }

        // An empty list returns silently; a list with nothing selected shows a toast and returns
        // before any progress dialog appears.
        if (adapter.getItemCount() == 0) {
            return;
        }

        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }

        showProgress("正在操作中。。。", false);

        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                // The selection is read on the pool thread when the task starts, not when the
                // button was pressed.
                List<Stock> list = adapter.getSelectList();
                Call<HttpResponse<Object>> call = RetrofitClient.getClient().cq(list);
                try {
                    Response<HttpResponse<Object>> response = call.execute();
                    // Success requires an HTTP success, a body and code 200. The rows are changed
                    // in place, so notifyDataSetChanged is enough to show the new text.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            //更新数据
                            for (Stock stock : list) {
                                stock.setNoticeTime(sdf2.format(System.currentTimeMillis()));
                                stock.setErrorMsg("已催取");
                            }
                            runOnUiThread(new RunWithPriority(System.currentTimeMillis(), new Runnable() {
                                @Override
                                public void run() {
                                    // UI work is skipped if the activity has already been
                                    // destroyed by the time the posted runnable runs.
                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                                        dismissProgress();
                                        adapter.notifyDataSetChanged();
                                        ToastUtil.getInstance().showCenter("催取成功");
                                    }
                                }
                            }));
                        } else {
                            // Error text goes through errorMsg, whose observer dismisses the
                            // progress dialog and shows a toast.
                            errorMsg.postValue(response.body().getMsg());
                        }
                    } else {
                        errorMsg.postValue(response.message());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
                list.clear();
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Sends the selected rows with the plck call. Rows the server does not list as failed are
     * removed from the adapter. Failed rows stay in the list, still selected, and show the
     * server's error message.
     */
    public void chuku(View view) {
        if (window != null) {
            window.dismiss();
        }

        if (adapter.getItemCount() == 0) {
            return;
        }

        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }

        showProgress("正在操作中。。。", false);

        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                List<Stock> list = adapter.getSelectList();
                Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plck(list);
                try {
                    Response<HttpResponse<BatchResponse>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200 && response.body().getData() != null) {
                            BatchResponse data = response.body().getData();

                            final List<Stock> errorList = data.getErrorList();
                            //重新设置数据
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Failed rows are matched with List.indexOf, so Stock.equals
                                    // decides the match. For example, if A, B and C are selected
                                    // and errorList holds only B, then A and C are removed and B
                                    // keeps B's message.
                                    Iterator<Stock> iterator = adapter.stockList.iterator();
                                    while (iterator.hasNext()) {
                                        Stock next = iterator.next();
                                        if (next.isSelected()) {
                                            if (errorList != null && errorList.size() > 0) {
                                                int i = errorList.indexOf(next);
                                                if (i >= 0) {
                                                    next.setErrorMsg(errorList.get(i).getErrorMsg());
                                                } else {
                                                    iterator.remove();
                                                }
                                            } else {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            });

                            // This is also posted to the main thread after the removal runnable
                            // above, so the dialog and redraw see the already-pruned list.
                            chukuFinish(data.getTotalNum(), data.getSuccessNum(), data.getFailNum());
                            return;
                        }
                    }
                    // Any other outcome, including HTTP failure or a missing body or data, is
                    // reported as "网络异常".
                    errorMsg.postValue("网络异常");

                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }
                list.clear();
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Does not run a search; the new id is used the next time search runs.
     */
    public void reset(View view) {
        // Resets the id used by the next search and checks the "全部" button to match.
        expressId = "0";
        View all = ll.findViewWithTag("0");
        if (all instanceof RadioButton) {
            ((RadioButton) all).setChecked(true);
        }
    }

    /**
     * Applies the same empty-list and no-selection checks as cq and chuku.
     */
    public void thck(View view) {
        if (window != null) {
            window.dismiss();
        }

        if (adapter.getItemCount() == 0) {
            return;
        }

        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
    }

    /**
     * Called from the pool thread, so the work is posted to the main thread. It shows the total,
     * success and fail counts from the BatchResponse in CkResultDialog.
     */
    public void chukuFinish(int total, int success, int fail) {
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    dismissProgress();
                    CkResultDialog.showDialog(ZhiliujianActivity.this, total, success, fail);
                    // Rows were removed or re-labelled just before, so the whole list is
                    // redrawn and the selected count is read again.
                    adapter.notifyDataSetChanged();
                    int selectCount = adapter.getSelectCount();
                    num.setText("已选" + selectCount + "个");
                }
            }
        }));
    }

    /**
     * The search window in epoch milliseconds. onCreate sets the first values, and a result from
     * SelectTimeActivity replaces them.
     */
    private long start;
    private long end;

    public void selectTime(View view) {
        // Request code 1001 is the one onActivityResult matches.
        startActivityForResult(new Intent(this, SelectTimeActivity.class), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择时间
        if (requestCode == 1001 && resultCode == 200) {
            start = data.getLongExtra("start", 0);
            end = data.getLongExtra("end", 0);
            time.setText(sdf.format(start) + "~" + sdf.format(end));
            duration.setText("在库时长：" + getDuration(end) + " ~ " + getDuration(start));
        }
    }

    /**
     * @desc 获取输入时间离当前时间的时、天等描述
     */
    public String getDuration(long time) {
        // The age is split into whole days and leftover hours. For 90,000,000 ms: 90,000,000 /
        // 86,400,000 = 1 day, remainder 3,600,000 / 3,600,000 = 1 hour, giving "1天1小时".
        long dur = System.currentTimeMillis() - time;
        int day = (int) (dur / (24 * 60 * 60 * 1000));
        int hour = (int) (dur % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));

        return day + "天" + hour + "小时";
    }

    /**
     * Changes only the adapter's selection; the header checkbox keeps its state.
     */
    public void clear(View view) {
        adapter.unSelectAll();
    }

    public void selectAll(View view) {
        adapter.selectAll();
    }

    private MediatorLiveData<List<Stock>> stocks;
    private MediatorLiveData<String> errorMsg;

    /**
     * Requests page 1 with a page size of 1000 for the current expressId, with start and end
     * formatted by sdf2.
     */
    public void search(View view) {
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                Call<HttpResponse<ChaoshiResponse>> call = RetrofitClient.getClient().getChaoshijian(expressId, sdf2.format(start), sdf2.format(end), 1, 1000);
                try {
                    Response<HttpResponse<ChaoshiResponse>> response = call.execute();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                if (response.body().getData() != null) {
                                    //等待抽屉关闭后再更新列表
                                    while (drawer.isDrawerOpen(Gravity.RIGHT)) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The stocks observer then replaces the adapter data and
                                    // dismisses the progress dialog.
                                    stocks.postValue(response.body().getData().getList());
                                } else {
                                    // Code 200 without data is reported as "无数据". A successful
                                    // response with no body posts nothing.
                                    errorMsg.postValue("无数据");
                                }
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
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }


    /**
     * ll is a plain LinearLayout, so exclusivity is done by hand: checking one button unchecks
     * every other one. The unchecks fire this method again with isChecked false, and those calls
     * are ignored. A button without a tag sets expressId to null.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int childCount = ll.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = ll.getChildAt(i);
                if (view instanceof RadioButton && view != buttonView) {
                    RadioButton radioButton = (RadioButton) view;
                    radioButton.setChecked(false);
                }
            }
            if (buttonView.getTag() == null) {
                expressId = null;
            } else {
                expressId = (String) buttonView.getTag();
            }
        }
    }

    /**
     * Back closes the filter drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void cancel(View view) {
        drawer.closeDrawers();
    }

    /**
     * Closing first lets the search task's drawer wait end before the list is replaced.
     */
    public void confirm(View view) {
        drawer.closeDrawers();
        //搜索数据
        search(null);
    }

    /**
     * The popup is kept in window so cq, chuku and thck can dismiss it. It is shifted left by 4 dp
     * and up by 85 dp plus the tapped view's height, relative to pop_ll.
     */
    public void selectOperation(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.zhiliujian_popup2, null, false);
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());


        window = new OptionPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        window.showAsDropDown(findViewById(R.id.pop_ll), -w, -h - view.getHeight());
    }

    /**
     * A WRAP_CONTENT value gives an UNSPECIFIED spec; any other value gives an EXACTLY spec. In
     * both cases the size is taken from the value's size bits.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }
}
