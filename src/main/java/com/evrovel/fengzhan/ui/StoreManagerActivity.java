/*
 * Shows one store's details loaded through a view model and lets the user open an edit screen
 * prefilled from them. initData binds the views, creates the view model, attaches the result and
 * error observers and then requests the store info using the token saved in preferences. The
 * result observer fills every text view and caches the bean that the edit button reads. Coming
 * back from the edit screen with result 201 on request 200 fetches the info again so the page
 * shows the saved values.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.FiledDataBean;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.StroreManagerViewModel;

public class StoreManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView bianhao;
    private TextView id_store_name;
    private TextView id_store_person;
    private TextView store_phone;
    private TextView store_pro_city;
    private TextView store_add;
    private TextView qjdz, kfdh, yysj;
    private StroreManagerViewModel viewModel;
    /**
     * Stays null until the first non-null result arrives; onClick checks it before building the
     * edit form.
     */
    private SotreInfoDetailBean sotreInfoDetailBean = null;


    @Override
    public void initData() {
        setTitle("门店管理");
        TextView tvRight = findViewById(R.id.tvRight);
        tvRight.setText("编辑");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        bianhao = findViewById(R.id.bianhao);
        qjdz = findViewById(R.id.qjdz);
        kfdh = findViewById(R.id.kfdh);
        yysj = findViewById(R.id.yysj);
        id_store_name = findViewById(R.id.id_store_name);
        id_store_person = findViewById(R.id.id_store_person);
        store_pro_city = findViewById(R.id.store_pro_city);
        store_phone = findViewById(R.id.store_phone);
        store_add = findViewById(R.id.store_add);
        // NewInstanceFactory creates the view model through its no-argument constructor, and the
        // provider scoped to this activity returns the same instance on later calls.
        ViewModelProvider.NewInstanceFactory modelFactory = new ViewModelProvider.NewInstanceFactory();
        viewModel = new ViewModelProvider(this, modelFactory).get(StroreManagerViewModel.class);
        // The observers are attached before the first request is sent, so the first result or
        // error is delivered to them.
        initLiveData();
        getStoreInfo();
    }

    public void getStoreInfo() {
        // With the empty-string default, the cast gets a String even when no token has been stored
        // yet.
        String stoken = (String) SPUtils.get(this,"token","");
        viewModel.getStoreInfo(stoken);
    }

    public void getFiledData() {
        String stoken = (String) SPUtils.get(this,"token","");
         viewModel.getFiledData(stoken,1,100);
    }
    public void removeFiledData(int id,FiledDataBean.ListDTO list) {
        String stoken = (String) SPUtils.get(this, "token", "");
        // The list entry's field id and the separate id argument are both passed to the view model
        // along with the token.
        viewModel.removeFiledData(stoken, list.getFieldId(), id);
    }
    public void initLiveData() {
        viewModel.result.observe(this, new Observer<SotreInfoDetailBean>() {
            @Override
            public void onChanged(SotreInfoDetailBean sotreInfoDetailBean) {
                if (sotreInfoDetailBean != null) {
                    // Keeps the latest store so the edit button copies current values rather than
                    // those from an earlier load.
                    StoreManagerActivity.this.sotreInfoDetailBean = sotreInfoDetailBean;
                    id_store_name.setText(sotreInfoDetailBean.getStoreName());
                    id_store_person.setText(sotreInfoDetailBean.getStoreCustomerPhone());
                    store_phone.setText(sotreInfoDetailBean.getStoreCustomerPhone());
                    // Province, city and county are joined with no separator, and Java string
                    // concatenation turns any null part into the text "null".
                    store_pro_city.setText(sotreInfoDetailBean.getStoreProvince() + sotreInfoDetailBean.getStoreCity() +sotreInfoDetailBean.getStoreCounty());
                    store_add.setText(sotreInfoDetailBean.getStoreAddress());
                    qjdz.setText(sotreInfoDetailBean.getStorePickAddress());
                    kfdh.setText(sotreInfoDetailBean.getStoreCustomerPhone());
                    // Opening hours are shown as begin and end joined by " - ", for example "08:00
                    // - 20:00".
                    yysj.setText(sotreInfoDetailBean.getBusinessBegin() + " - " + sotreInfoDetailBean.getBusinessEnd());
                    bianhao.setText("编号：" + sotreInfoDetailBean.getStoreId());
                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Every message posted by the view model's error LiveData is shown as a toast in
                // the center of the screen.
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.activity_store_manager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // Copies the pickup address, opening hours and phone of the last loaded store into
                // the edit form. Nothing happens if the button is tapped before any store info has
                // loaded.
                if (sotreInfoDetailBean == null) {
                    break;
                }
                FiledDataBean.ListDTO fileddataobj = new FiledDataBean.ListDTO();
                fileddataobj.setFieldDetail(sotreInfoDetailBean.getStorePickAddress());
                fileddataobj.setFieldStart(sotreInfoDetailBean.getBusinessBegin());
                fileddataobj.setFieldEnd(sotreInfoDetailBean.getBusinessEnd());
                fileddataobj.setFieldPhone(sotreInfoDetailBean.getStoreCustomerPhone());
                // The prefilled entry goes to the edit screen under the key "editfileddata", and
                // request code 200 is the one onActivityResult checks for.
                startActivityForResult(EditStoreActivity.class, false, "editfileddata", fileddataobj, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 201 on request 200 triggers a reload. A cancelled edit or any other code
        // leaves the displayed values unchanged.
        if (requestCode == 200 && resultCode == 201) {
            getStoreInfo();
        }
    }
}
