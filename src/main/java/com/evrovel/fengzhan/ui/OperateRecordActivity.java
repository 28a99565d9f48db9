/*
 * Lists the operation records for one waybill number, which is passed in the launching intent's
 * "waybillno" extra. The query goes through OperateRecordViewModel, whose result and error
 * LiveData this activity observes. Pulling to refresh repeats the same query.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.OperateRecordAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.OperateRecordBean;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.OperateRecordViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：操作记录
 */
public class OperateRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout oper_srf;
    private RecyclerView oper_recy;
    private String waybillno;
    private OperateRecordAdapter adapter;
    private List<OperateRecordBean> mList;
    private OperateRecordViewModel viewModel;

    @Override
    public int getResID() {
        return R.layout.activity_operate_record;
    }

    @Override
    public void initData() {
        setTitle("操作记录");
        Intent intent = getIntent();
        waybillno = intent.getStringExtra("waybillno");
        oper_srf = findViewById(R.id.oper_srf);
        oper_recy = findViewById(R.id.oper_recy);
        oper_srf.setOnRefreshListener(this);
        initAdapter();
        // The view model must exist before initLiveData() and getData(), which both use it.
        // NewInstanceFactory builds it through its no-argument constructor.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(OperateRecordViewModel.class);
        initLiveData();
        getData();
    }

    public void getData() {
        // A missing or empty extra never reaches the view model; the spinner is stopped here
        // because no LiveData callback will follow.
        if (!TextUtils.isEmpty(waybillno)) {
            // token is inherited from BaseActivity and sent along with the waybill number.
            viewModel.queryOperateRecord(token, waybillno);
        } else {
            oper_srf.setRefreshing(false);
            ToastUtil.getInstance().showCenter("未获取到单号");
        }
    }

    public void initAdapter() {
        mList = new ArrayList<>();
        adapter = new OperateRecordAdapter(this, mList);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        oper_recy.setLayoutManager(linearLayoutManager);
        // Converts 80 dp to pixels for the current screen, e.g. a density of 2.0 gives 160 px, and
        // passes that value with 10 to the spacing decoration.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        oper_recy.addItemDecoration(new VerticalSpaceItemDecoration(10, offset));
        oper_recy.setAdapter(adapter);
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<List<OperateRecordBean>>() {
            @Override
            public void onChanged(List<OperateRecordBean> experientDataBeans) {
                oper_srf.setRefreshing(false);
                // A null or empty result keeps whatever rows were shown before and only shows a
                // toast.
                if (experientDataBeans != null && experientDataBeans.size() > 0) {
                    adapter.setNewData(experientDataBeans);
                } else {
                    ToastUtil.getInstance().showCenter("未获取到数据");
                }
            }
        });

        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                oper_srf.setRefreshing(false);
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    /**
     * The refresh spinner is stopped once a result, an error or an empty waybill number is handled;
     * every pull repeats the same waybill query.
     */
    @Override
    public void onRefresh() {
        getData();
    }
}
