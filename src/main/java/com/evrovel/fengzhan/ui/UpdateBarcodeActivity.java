/*
 * Edits the waybill passed in the starting intent under "update_barcode": the user may change the
 * courier company and the receiver's phone, then press one of two save buttons. Both buttons call
 * saveAndSend, which hands the request to EditBarcodeViewModel. The view model's result LiveData
 * answers "success" or "success1", and success then writes the chosen company id and any new phone
 * into the same bean. It returns that bean under "data" with result code 200 and finishes.
 * expressid and expressName start from the bean's company and are replaced when a company is
 * picked in the dialog.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog2;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.EditBarcodeViewModel;

public class UpdateBarcodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView update_barcode;
    private TextView update_company;
    private TextView update_qujianma;
    private TextView update_change;
    private TextView receive_phone;
    private EditText new_phone;
    private Button save, saveAndSend;
    private EditBarcodeViewModel viewModel;
    AlertDialog selectCompanyDialog;
    private String expressName = "";
    /**
     * Company id kept as a string. saveAndSend parses it with Integer.parseInt, so a non-numeric
     * value ends in the conversion-error toast.
     */
    private String expressid = "";
    private BarcodeDetailBean.ListDTO bean;

    @Override
    public void initData() {
        setTitle("修改运单");
        // bean is null when the extra is absent. The views then stay empty, and saveAndSend
        // refuses with a toast.
        bean = getIntent().getParcelableExtra("update_barcode");
        update_barcode = findViewById(R.id.update_barcode);
        update_company = findViewById(R.id.update_company);
        update_qujianma = findViewById(R.id.update_qujianma);
        receive_phone = findViewById(R.id.receive_phone);
        new_phone = findViewById(R.id.new_phone);
        update_change = findViewById(R.id.update_change);
        update_change.setOnClickListener(this);
        if (bean != null) {
            expressid = bean.getExpressType();
            update_barcode.setText(bean.getWaybillCode());
            // If no company matches the id, the company label and expressName stay empty while
            // expressid keeps the bean's value.
            Company companyById = FzApplication.getInstance().getCompanyById(bean.getExpressType());
            if (companyById != null) {
                update_company.setText(companyById.getExpressName());
                expressName=companyById.getExpressName();
            }
            update_qujianma.setText(bean.getPickCode());
            receive_phone.setText(bean.getUserPhone());
        }

        saveAndSend = findViewById(R.id.saveAndSend);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        saveAndSend.setOnClickListener(this);

        // NewInstanceFactory builds EditBarcodeViewModel with its no-argument constructor, and the
        // provider reuses that instance across configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EditBarcodeViewModel.class);
        initLiveData();
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object object) {
                dismissProgress();
                // Any value other than the two success strings only hides the progress dialog.
                if ("success".equals(object.toString())) {
                    success(false);
                } else if ("success1".equals(object.toString())) {
                    success(true);
                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(error);
            }
        });
    }

    public void success(boolean isSave) {
        // The bean from the intent is changed in place and returned. The caller gets the new
        // company id and, only if one was typed, the new phone.
        bean.setExpressType(expressid);
        String phone = new_phone.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            bean.setUserPhone(phone);
        }
        Intent intent = new Intent();
        intent.putExtra("data", bean);
        if (isSave) {
            ToastUtil.getInstance().showCenter("保存并发送通知成功");
        } else {
            ToastUtil.getInstance().showCenter("保存成功");
        }
        setResult(200, intent);
        finish();
    }

    public void showCompanySelect() {

        // The dialog is built once, starting from the company id current at that moment, and later
        // openings reuse it.
        if (selectCompanyDialog == null) {
            SelectCompanyDialog2 selectCompanyDialog2 = new SelectCompanyDialog2(getContext());
            selectCompanyDialog2.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company company) {
                    update_company.setText(company.getExpressName());
                    expressid = company.getExpressId();
                    expressName=company.getExpressName();
                }
            });
            selectCompanyDialog = selectCompanyDialog2.init(expressid);
        }
        selectCompanyDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == update_change) {
            showCompanySelect();
        } else if (v == saveAndSend) {
            saveAndSend(true);
        } else if (v == save) {
            saveAndSend(false);
        }
    }

    public void saveAndSend(boolean isSave) {
       if(bean!=null){
            try {
                showProgress("正在保存信息...",true);
                String phone = new_phone.getText().toString();
                String oldPhone = receive_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    // An empty new-phone field resends the phone already shown, so only the
                    // company can change.
                    viewModel.addEmployee(token, bean.getStockId(),Integer.parseInt(expressid),expressName, oldPhone, isSave);
                } else {
                    // A typed phone that fails PhoneNumberUtil.isPhone only hides the progress
                    // dialog. No message is shown and nothing is sent.
                    if (PhoneNumberUtil.isPhone(phone)) {
                        viewModel.addEmployee(token, bean.getStockId(),Integer.parseInt(expressid),expressName, phone, isSave);
                    } else {
                        dismissProgress();
                    }
                }
            } catch (NumberFormatException e) {
               dismissProgress();
                e.printStackTrace();
                ToastUtil.getInstance().showCenter("数据转换异常");
            }
        }else {
            ToastUtil.getInstance().showCenter("未获取到运单信息");
       }

    }

    @Override
    public int getResID() {
        return R.layout.activity_update_barcode;
    }


}
