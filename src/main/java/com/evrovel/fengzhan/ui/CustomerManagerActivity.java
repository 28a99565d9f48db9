/*
 * Shows the customer list, lets the user search it by the text in query_text, and deletes
 * customers from it. getData sends the stored token, pageNum, pageSize and the trimmed search text
 * to CustomerViewModel; results and errors come back through the view model's LiveData, which
 * initLiveData observes to fill the adapter and stop the refresh spinner. A reload happens on
 * onResume, on pull to refresh, on the search key, and when the search box is cleared. A delete
 * runs a blocking Retrofit call on MyThreadPool and reports back through the position or errorMsg
 * LiveData, whose observers run on the main thread.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.CustomerListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.CustomerListBean;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.CustomerViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Nothing in this class increments pageNum, so every request asks for page 1 with up to 1000
     * customers.
     */
    private int pageSize = 1000;
    private int pageNum = 1;

    private RecyclerView custom_recycleview;
    private CustomerListAdapter adapter;
    private List<CustomerListBean.ListDTO> listDTOS;
    /**
     * Holds the most recently shown popup so that addUser and addUser2 can dismiss it before
     * leaving the screen.
     */
    OptionPopupwindow window;

    private SwipeRefreshLayout custom_srf;
    private CustomerViewModel mViewModel;

    /**
     * Both are filled with postValue from the delete worker thread: position carries the adapter
     * index of a removed customer, and errorMsg carries the failure text.
     */
    private MediatorLiveData<Integer> position;
    private MediatorLiveData<String> errorMsg;
    private EditText query_text;

    @Override
    public int getResID() {
        return R.layout.activity_customer_manager;
    }

    @Override
    public void initData() {
        setTitle("客户管理");
        query_text = findViewById(R.id.query_text);
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, including actions other than
                // search. An empty box shows a toast and sends no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtils.closeKeybord(query_text);
                    if (query_text.getText().length() == 0) {
                        ToastUtil.getInstance().showCenter("请输入手机号");
                        return true;
                    }
                    getData();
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
            public void afterTextChanged(Editable editable) {
                // Clearing the box reloads the list, because getData then sends an empty query.
                if (editable.length() == 0) {
                    getData();
                }
            }
        });
        custom_recycleview = findViewById(R.id.custom_recycleview);

        custom_srf = findViewById(R.id.custom_srf);
        custom_srf.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        initAdapter();
        custom_srf.setOnRefreshListener(this);

        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
        position = new MediatorLiveData<>();
        position.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // The parameter shadows the position field. The value is the row index captured
                // when the delete was clicked.
                dismissProgress();
                if (adapter != null) {
                    adapter.remove(position);
                }
            }
        });
        // NewInstanceFactory builds CustomerViewModel with its no-argument constructor. The
        // provider keeps one instance for this activity.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(CustomerViewModel.class);

        // This must run after mViewModel, adapter and custom_srf are assigned, because its
        // observers use all three.
        initLiveData();
    }

    public void addUser(View view) {
        if (window != null) {
            window.dismiss();
        }
        startActivity(new Intent(this, EditCustomerActivity.class));
    }

    public void addUser2(View view) {
        if (window != null) {
            window.dismiss();
        }
        startActivity(new Intent(this, AddCustomerActivity.class));
    }

    public void selectOperation(View view) {
        //加载弹窗布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.customer_pop, null, false);

        // The popup is placed so its right edge lines up with the anchor's, assuming the menu is
        // 121dp wide. For example, at density 3 with a 300px anchor, menuWidth is 363 and x is
        // -63; y is 30px and is passed negated to lift the popup upward.
        int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 121, getResources().getDisplayMetrics());
        int x = view.getWidth() - menuWidth;
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        //新建一个弹窗，参数为要弹出的View,宽高为自适应包裹内容
        window = new OptionPopupwindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        //偏移量单位是px(像素)
        window.showAsDropDown(view, x, -y);
    }

    public void initAdapter() {
        // listDTOS is handed to the adapter as its starting list.
        listDTOS = new ArrayList<>();
        adapter = new CustomerListAdapter(this, listDTOS);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        custom_recycleview.setLayoutManager(layoutManager);
        // Converts 80dp to pixels for the decoration, e.g. 240px at density 3.
        int bottomSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        custom_recycleview.addItemDecoration(new VerticalSpaceItemDecoration(10,bottomSpace));
        custom_recycleview.setAdapter(adapter);

        adapter.addOnItemClickListener(new CustomerListAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, CustomerListBean.ListDTO data) {
                startActivity(EditCustomerActivity.class, false, "customer", data);
            }

            @Override
            public void _onDel(int position, CustomerListBean.ListDTO data) {
                DeleteDialog.showDialog(CustomerManagerActivity.this).setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        showProgress("正在删除，请稍后", true);
                        // The call runs on the pool because execute() blocks. Only an HTTP success
                        // whose body code is 200 posts the position; any other code, a non-2xx
                        // response or an IOException falls through to "删除失败".
                        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
                            Call<HttpResponse<Object>> deleteCustomer = RetrofitClient.getClient().deleteCustomer(String.valueOf(data.getCustomerId()));
                            try {
                                Response<HttpResponse<Object>> response = deleteCustomer.execute();
                                if (response.isSuccessful()) {
                                    if (response.body().getCode() == 200) {
                                        CustomerManagerActivity.this.position.postValue(position);
                                        return;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            errorMsg.postValue("删除失败");
                        });
                        MyThreadPool.getInstance().addTask(runWithPriority);
                    }
                });
            }
        });
    }

    public void initLiveData() {
        mViewModel.result.observe(this, new Observer<CustomerListBean>() {
            @Override
            public void onChanged(CustomerListBean customerListBean) {
                if (custom_srf.isRefreshing()) {
                    custom_srf.setRefreshing(false);
                }
                // A null bean passes null to setNewData instead of an empty list.
                adapter.setNewData(customerListBean != null ? customerListBean.getList() : null);
            }
        });

        mViewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String errorMsg) {
                if (custom_srf.isRefreshing()) {
                    custom_srf.setRefreshing(false);
                }
                ToastUtil.getInstance().showCenter(errorMsg);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made in EditCustomerActivity or
        // AddCustomerActivity appear after the user returns.
        getData();
    }

    public void getData() {
        String token = (String) SPUtils.get(this, "token", "");
        // The search text is trimmed and sent as is, so an empty box sends an empty query.
        mViewModel.getCustomer(token, pageNum, pageSize, query_text.getText().toString().trim());
    }

    @Override
    public void onRefresh() {
        // Resets to the first page before reloading; the spinner is stopped by the observers in
        // initLiveData.
        this.pageNum = 1;
        getData();
    }
}
