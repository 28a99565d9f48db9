/*
 * Shows the employee list in a swipe-to-refresh RecyclerView and reloads it through the view model
 * on every resume and on every pull-down. Coming back from adding or editing an employee therefore
 * refetches the list. Both observers stop the refresh spinner. Results replace the adapter's data,
 * and errors appear as a toast. Tapping a non-admin employee opens EditEmployeeActivity with that
 * employee's id.
 */
package com.evrovel.fengzhan.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.EmployeeListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.EmployeeListResult;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.EmployeeViewModel;

import java.util.ArrayList;
import java.util.List;

/****************************************************************
 *
 * 功能描述:员工管理界面
 *
 * **/
public class EmployeeManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView emp_recycleview;
    private SwipeRefreshLayout emp_srf;

    private EmployeeListAdapter adapter;
    private List<EmployeeListResult.ListDTO> listDTOS;
    /**
     * Requests page 1 with up to 1000 rows; the code here only ever sets pageNum to 1, so the
     * whole list comes in one request.
     */
    private int pageSize = 1000;
    private int pageNum = 1;
    private EmployeeViewModel mViewModel;


    @Override
    public void initData() {
        setTitle("员工管理");
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("添加新员工");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddEmployeeActivity.class,false);
            }
        });
        emp_recycleview = (RecyclerView) findViewById(R.id.emp_recycleview);
        emp_srf = (SwipeRefreshLayout) findViewById(R.id.emp_srf);
        initAdapter();
        emp_srf.setOnRefreshListener(this);
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EmployeeViewModel.class);
        initLiveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, not only on first display.
        getData();
    }

    @Override
    public int getResID() {
        return R.layout.activity_employee_manager;
    }

    public void getData() {
        String token = (String) SPUtils.get(this, "token", "");
        mViewModel.getEmployee(token, pageNum, pageSize);
    }

    public void initLiveData() {
        mViewModel.result.observe(this, new Observer<EmployeeListResult>() {
            @Override
            public void onChanged(EmployeeListResult employeeListResult) {
                // The spinner is only reset if a pull-down started it; loads triggered by onResume
                // never show it.
                if (emp_srf.isRefreshing()) {
                    emp_srf.setRefreshing(false);
                }
                // A null result passes null to setNewData instead of an empty list.
                adapter.setNewData(employeeListResult != null ? employeeListResult.getList() : null);
            }
        });
        mViewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (emp_srf.isRefreshing()) {
                    emp_srf.setRefreshing(false);
                }
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    public void initAdapter() {
        // The adapter starts on an empty list until the first result arrives.
        listDTOS = new ArrayList<>();
        adapter = new EmployeeListAdapter(this, listDTOS);
        MyLinearLayoutManager llm = new MyLinearLayoutManager(this);
        emp_recycleview.setLayoutManager(llm);

        // 80 dp converted to pixels for the current screen, e.g. 240 px at density 3; the 10 is
        // passed unconverted.
        int topBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        emp_recycleview.addItemDecoration(new VerticalSpaceItemDecoration(10, topBottom));

        emp_recycleview.setAdapter(adapter);
        adapter.addOnItemClickListener(new EmployeeListAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, EmployeeListResult.ListDTO item) {
                // Admin rows ignore taps, so admins cannot be opened for editing from here.
                if (item.isIsAdmin())return;
                Bundle bundle = new Bundle();
                bundle.putInt("empid", item.getEmpId());
                startActivity(EditEmployeeActivity.class, false, bundle);
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull-down restarts from the first page.
        pageNum = 1;
        getData();
    }
}
