/*
 * Lists the user's express company accounts and opens screens to add, edit or recharge one. The
 * list is requested through ExpressCompanyAccountListViewModel with the stored token on every
 * onResume and on pull-to-refresh, and the view model's result and error LiveData fill the adapter
 * or show a toast. When the add or edit screen returns result code 200, GetCompanyService is
 * started.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ExpressAccountListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.service.GetCompanyService;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.ExpressCompanyAccountListViewModel;

import java.util.ArrayList;
import java.util.List;

public class ExpressCompanyManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout express_srf;

    private RecyclerView express_recycleview;
    private ExpressAccountListAdapter adapter;
    private List<ExpressCompanyAccountListBean> listDTOS;
    private ExpressCompanyAccountListViewModel viewModel;
    private TextView tvRight;

    @Override
    public int getResID() {
        return R.layout.activity_express_company;
    }

    @Override
    public void initData() {
        setTitle("快递公司");
        express_srf = findViewById(R.id.express_srf);
        express_srf.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        express_srf.setOnRefreshListener(this);
        express_recycleview = findViewById(R.id.express_recycleview);

        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("新增");
        tvRight.setTextSize(12);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        // NewInstanceFactory builds the view model through its no-argument constructor; the
        // instance is kept in this activity's ViewModelStore across configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ExpressCompanyAccountListViewModel.class);
        // Observers are registered before the adapter exists, which works because LiveData
        // delivers only to a started owner and the first load is sent from onResume.
        initLiveData();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the list after returning from the add, edit or
        // recharge screen.
        getExData();
    }

    public  void getExData() {
        String token = (String) SPUtils.get(this, "token", "");
        viewModel.getExComAccountList(token);
    }

    public void initAdapter() {
        listDTOS = new ArrayList<>();
        adapter = new ExpressAccountListAdapter(this, listDTOS);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        express_recycleview.setLayoutManager(linearLayoutManager);
        int dip80 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, getResources().getDisplayMetrics());
        express_recycleview.addItemDecoration(new VerticalSpaceItemDecoration(10, dip80));
        express_recycleview.setAdapter(adapter);
        adapter.addOnItemClickListener(new ExpressAccountListAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, ExpressCompanyAccountListBean bean) {
                Intent intent = new Intent(ExpressCompanyManagerActivity.this, EditPartnerActivity.class);
                intent.putExtra("express", bean);
                // Request code 1002 marks edit and 1001 marks add, though onActivityResult checks
                // neither.
                startActivityForResult(intent, 1002);
            }

            @Override
            public void recharge(int position, ExpressCompanyAccountListBean bean) {
                Intent intent1 = new Intent(getContext(), CompanyRechargeActivity.class);
                intent1.putExtra("id", bean.getAccountId().toString());
                startActivity(intent1);
            }
        });
    }

    public void initLiveData() {
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String error) {
                if (express_srf.isRefreshing()) express_srf.setRefreshing(false);
                ToastUtil.getInstance().showCenter(error);
            }
        });
        viewModel.result.observe(this, new Observer<List<ExpressCompanyAccountListBean>>() {

            @Override
            public void onChanged(@Nullable List<ExpressCompanyAccountListBean> result) {
                if (express_srf.isRefreshing()) express_srf.setRefreshing(false);
                // A null or empty result keeps the rows already shown and only shows a toast.
                if (result != null && result.size() > 0)
                    adapter.setNewData(result);
                else ToastUtil.getInstance().showCenter("未更新到数据");
            }
        });
    }

    @Override
    public void onRefresh() {
        getExData();
    }

    @Override
    public void onClick(View v) {
        if (v == tvRight)
            startActivityForResult(new Intent(this, AddPartnerActivity.class), 1001);

    }

    /**
     * 更新快递公司列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen returning 200 starts the service, whichever request code it had; the list
        // itself is reloaded by onResume.
        if (resultCode == 200)
            startServiceWithCatch(new Intent(getContext(), GetCompanyService.class));
    }
}
