/*
 * Lets the user pick a platform type and a scene, then fetches matching sync records on a worker
 * thread and lists them. The popups opened by selectCompany and selectScene, together with the
 * title, send taps to onClick, which sets the type or scene code and its label. initSearch only
 * stores the date range, express id and push status. search then sends all six values through
 * Retrofit on MyThreadPool and posts either the list or an error text into two LiveData holders,
 * whose main-thread observers update the adapter or show a toast.
 */
package com.evrovel.fengzhan.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.SyncDataAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.SyncData;
import com.evrovel.fengzhan.bean.SyncDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.SyncDataDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncDataActivity extends BaseActivity implements View.OnClickListener {
    OptionPopupwindow window;
    private RecyclerView list;
    private TextView select;
    private TextView time;
    /**
     * The defaults 1 and 11 are the same codes the first entry of each popup (tv1, scene1) sets,
     * so a search before any choice uses those options.
     */
    private int type = 1;
    private int scene = 11;
    private String startDate, endDate, expressId, pushStatus;
    private SyncDataAdapter adapter;
    /**
     * Written with postValue from the worker task. The observers registered in initData receive
     * the values on the main thread.
     */
    private MediatorLiveData<List<SyncData>> stocks;
    private MediatorLiveData<String> errorMsg;

    @Override
    public int getResID() {
        return R.layout.sync_data;
    }

    @Override
    public void initData() {
        overrideAnimation = false;
        TextView query = findViewById(R.id.tvTitle);
        query.setOnClickListener(this);

        select = findViewById(R.id.select);
        time = findViewById(R.id.time);
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // 80 dp is converted to pixels for the current screen. At a density of 2.0 this gives 160
        // px, which is passed to the item decoration together with 4.
        int allHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        list.addItemDecoration(new VerticalSpaceItemDecoration(4, allHeight));
        adapter = new SyncDataAdapter(new ArrayList<>());
        list.setAdapter(adapter);
        stocks = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        stocks.observe(this, new Observer<List<SyncData>>() {
            @Override
            public void onChanged(List<SyncData> syncData) {
                // Both observers close the progress dialog that search opens, so it is closed
                // whether a list or an error message arrives.
                dismissProgress();
                adapter.changeData(syncData);
            }
        });
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any tap first closes the popup that is open, so choosing an option also closes its menu.
        // The reference is kept after dismissal.
        if (window != null) window.dismiss();
        switch (v.getId()) {
            case R.id.tvTitle:
                SyncDataDialog.showDialog(this);
                break;
            case R.id.tv1:
                type = 1;
                select.setText("平台：快递公司");
                break;
            case R.id.tv2:
                type = 2;
                select.setText("平台：电商平台");
                break;
            case R.id.scene1:
                // Each scene entry sets the code that search sends as the scene parameter and
                // updates the label to match: 11, 21 or 41.
                scene = 11;
                time.setText("场景：入库");
                break;
            case R.id.scene2:
                scene = 21;
                time.setText("场景：出库");
                break;
            case R.id.scene3:
                scene = 41;
                time.setText("场景：问题件");
                break;
        }
    }

    public void selectCompany(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.zhiliujian_popup, null, false);
        TextView tv1 = contentView.findViewById(R.id.tv1);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        tv1.setText("快递公司");
        tv1.setOnClickListener(this);
        tv2.setText("电商平台");
        tv2.setOnClickListener(this);
        // Each call replaces the window reference, so onClick only dismisses the most recently
        // opened popup.
        window = new OptionPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(v, 0, 0);
    }

    public void selectScene(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.scene_popup, null, false);
        TextView scene1 = contentView.findViewById(R.id.scene1);
        TextView scene2 = contentView.findViewById(R.id.scene2);
        TextView scene3 = contentView.findViewById(R.id.scene3);
        scene1.setOnClickListener(this);
        scene2.setOnClickListener(this);
        scene3.setOnClickListener(this);
        window = new OptionPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init();
        window.showAsDropDown(v, 0, 0);
    }

    /**
     * No request is sent here. The values are only read when search runs.
     */
    public void initSearch(String startDate, String endDate, String expressId, String pushStatus) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.expressId = expressId;
        this.pushStatus = pushStatus;
    }

    public void search(View v) {
        showProgress("正在查询", true);
        // The fields are read when the task runs on the pool, not when the button is tapped, so a
        // choice changed in between is the one sent.
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<SyncDataResponse>> call = RetrofitClient.getClient().syncData(type, scene, expressId, pushStatus, startDate, endDate);
            try {
                // execute() blocks until the response arrives, which is why the call runs inside
                // the pool task and not on the main thread.
                Response<HttpResponse<SyncDataResponse>> response = call.execute();
                if (response.isSuccessful()) {
                    // A successful HTTP response with no body posts neither value, so neither
                    // observer runs.
                    if (response.body() != null) {
                        // The code field inside the body is checked separately from the HTTP
                        // status. Any value other than 200 shows the server's message.
                        if (response.body().getCode() == 200) {
                            if(response.body().getData() != null) {
                                stocks.postValue(response.body().getData().getList());
                            } else {
                                errorMsg.postValue("无数据");
                            }
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                        }
                    }
                } else {
                    // An HTTP error status and an IOException both end up as the same "网络异常"
                    // toast.
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }
}
