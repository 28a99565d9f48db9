/*
 * Shows monthly notification statistics: a summary line of total, succeeded and failed counts,
 * plus a list of rows. A query runs on start for the current month and again after each month
 * chosen in a year-and-month wheel picker. Each query runs on a background pool and hands its
 * outcome to one of two LiveData, either the response or an error text, which update the views on
 * the main thread. mounth holds the label text and mounth2 the request parameter, and both must be
 * set before search() is called because the worker reads mounth2 only when it runs.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NotifyTongjiAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.NotifyTongjiResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class NotifyTongjiActivity extends BaseActivity {

    TextView select;
    TextView tv1;
    View rl2;
    RecyclerView list;

    /**
     * Gives the on-screen label, a four-digit year and two-digit month with Chinese unit
     * characters.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
    /**
     * Gives the year-dash-month text that is sent to the server as the query month.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
    String mounth;
    String mounth2;
    /**
     * Kept in a field because the save and cancel listeners inside the custom layout call it;
     * build() assigns it before show(), so it is set by the time either button can be tapped.
     */
    TimePickerView timePickerView = null;

    MediatorLiveData<NotifyTongjiResponse> data;
    MediatorLiveData<String> errorMsg;

    NotifyTongjiAdapter adapter;
    @Override
    public int getResID() {
        return R.layout.notify_tongji;
    }

    @Override
    public void initData() {
        overrideAnimation = false;
        select = findViewById(R.id.select);
        tv1 = findViewById(R.id.tv1);
        rl2 = findViewById(R.id.rl2);
        // Both strings come from the current moment, so the first query and its label refer to the
        // same month.
        mounth = sdf.format(System.currentTimeMillis());
        mounth2 = sdf2.format(System.currentTimeMillis());
        select.setText("选择月份: " + mounth);

        // Observed with this activity as lifecycle owner, so values posted from the worker thread
        // are delivered on the main thread.
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
                // Only this exact no-data text hides the summary panel; any other error leaves the
                // previous figures on screen.
                if (TextUtils.equals(s, "未获取到相关数据")) {
                    rl2.setVisibility(View.INVISIBLE);
                }
            }
        });

        data = new MediatorLiveData<>();
        // Assumes a non-null response, which holds because search() posts to this LiveData only
        // after a null check.
        data.observe(this, new Observer<NotifyTongjiResponse>() {
            @Override
            public void onChanged(NotifyTongjiResponse notifyTongjiResponse) {
                dismissProgress();
                rl2.setVisibility(View.VISIBLE);
                tv1.setText("通知："+notifyTongjiResponse.getNumAll()+"，成功："+notifyTongjiResponse.getSuccessAll()+"，失败："+notifyTongjiResponse.getFailAll());
                adapter.changeData(notifyTongjiResponse.getData());
            }
        });

        list = findViewById(R.id.list);
        MyLinearLayoutManager manager = new MyLinearLayoutManager(this, true);
        list .setLayoutManager(manager);
        // The adapter exists before search() is queued, and postValue delivers on the main thread
        // afterwards, so the observer never sees a null adapter.
        adapter = new NotifyTongjiAdapter(new ArrayList<>());
        list.setAdapter(adapter);

        search();
    }

    public void selectTime(View view) {

        // The picker always opens on the current moment, not on the month last chosen.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here and 11 below are January and December, which
        // bound the selectable range.
        startDate.set(2020, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 31);
        // Fires when the save button calls returnData(); it updates both month strings together
        // before starting a new query.
        timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mounth = sdf.format(date);
                mounth2 = sdf2.format(date);
                select.setText("选择月份: " + mounth);
                search();
            }
        }).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pick_time2, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        WheelView year = v.findViewById(R.id.year);
                        WheelView mon = v.findViewById(R.id.month);
                        WheelView day = v.findViewById(R.id.day);
                        year.setTypeface(Typeface.DEFAULT);
                        mon.setTypeface(Typeface.DEFAULT);
                        day.setTypeface(Typeface.DEFAULT);
                        year.setGravity(Gravity.CENTER);
                        TextView save = (TextView) v.findViewById(R.id.save);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData() must run before dismiss() so that the wheel
                                // selection reaches onTimeSelect.
                                timePickerView.returnData();
                                timePickerView.dismiss();
                            }
                        });
                        TextView cancel = (TextView) v.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePickerView.dismiss();
                            }
                        });
                    }
                }).setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6))
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.6f)
                .setGravity(Gravity.CENTER)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(true).setDividerColor(0x00EFEFEF).setDecorView(((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)))
                .build();
        timePickerView.show();
    }

    /**
     * Wraps the query in a runnable and queues it on the shared pool, tagged with the current
     * time. Every outcome except an expired login posts to exactly one of the two LiveData.
     */
    public void search() {
        Runnable runnable = () -> {
            // mounth2 is read when the task runs, so a month picked while the task waits in the
            // queue is the one sent.
            Call<HttpResponse<NotifyTongjiResponse>> call = RetrofitClient.getClient().notifyTongji(mounth2);
            try {
                // execute() blocks until the reply arrives, which is why the call runs on the pool
                // and not on the main thread.
                Response<HttpResponse<NotifyTongjiResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            // A 200 response with null data is reported as "no data", which
                            // hides the previous month's figures.
                            if (response.body().getData() != null) {
                                data.postValue(response.body().getData());
                            } else {
                                errorMsg.postValue("未获取到相关数据");
                            }
                        } else {
                            // An expired login is passed on as a local "com.evrovel.relogin"
                            // broadcast instead of a toast, leaving the receiver to handle
                            // re-login.
                            if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }
                    } else {
                        errorMsg.postValue(response.message());
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        };

        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), runnable);
        MyThreadPool.getInstance().addTask(runWithPriority);

    }
}
