/*
 * Edits or deletes one partner courier account passed as the "express" parcelable. initData fills
 * the form from that account: the pay-type label, the company name looked up in the local database
 * by express id, the contact, the unit price and the alert balance. The pay type can be changed
 * through a dialog. Update checks the unit price and an optional phone before calling
 * editExpressPartener, and delete calls deleteExpressPartener. Both show a progress dialog that
 * every observer dismisses. A "success" result sets result code 200 and finishes.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.PayTypeDialog;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.EditPartnerViewModel;

public class EditPartnerActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_express_person, ed_express_phone, ed_express_unitPrice, ed_express_alertBalance;
    private TextView ed_payType, update_partner, del_partener;
    private ExpressCompanyAccountListBean bean;
    /**
     * Pay type code that gets submitted. It comes from the account and is replaced by the dialog;
     * it stays 0 if no account was passed.
     */
    private int paytype;
    private EditPartnerViewModel viewModel;
    OptionPopupwindow window;

    @Override
    public int getResID() {
        return R.layout.activity_edit_partner;
    }

    //初始化界面
    @Override
    public void initData() {
        setTitle("修改合作快递");
        TextView tv_ed_select_company = findViewById(R.id.tv_ed_select_company);
        update_partner = findViewById(R.id.update_partner);
        del_partener = findViewById(R.id.del_partener);
        ed_express_person = findViewById(R.id.ed_express_person);
        ed_express_phone = findViewById(R.id.ed_express_phone);
        ed_express_unitPrice = findViewById(R.id.ed_express_unitPrice);
        ed_express_alertBalance = findViewById(R.id.ed_express_alertBalance);
        ed_payType = findViewById(R.id.payType);
        update_partner.setOnClickListener(this);
        del_partener.setOnClickListener(this);
        bean = getIntent().getParcelableExtra("express");
        if (bean != null) {
            paytype = bean.getPayType();
            // 1 shows 月结 and 2 shows 预充值; any other code shows 现金结算.
            if (bean.getPayType() == 1) {
                ed_payType.setText("月结");
            } else if (bean.getPayType() == 2) {
                ed_payType.setText("预充值");
            } else {
                ed_payType.setText("现金结算");
            }
        }

        if (bean != null) {
            // The company is looked up by the express id turned into a string; getExpressName() is
            // called directly on the lookup result.
            String company = MySqliteDao.getInstance().getCompany(bean.getExpressId() + "").getExpressName();
            tv_ed_select_company.setText(company);
            ed_express_person.setText(bean.getExpressContactName());
            ed_express_person.setSelection(ed_express_person.getText().length());
            ed_express_phone.setText(bean.getExpressContactPhone());
            // Numeric fields are turned into text by string concatenation so the EditText receives
            // a String.
            ed_express_unitPrice.setText(bean.getUnitPrice() + "");
            ed_express_alertBalance.setText(bean.getAlertBalance() + "");
        }

        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EditPartnerViewModel.class);
        initLiveData();
    }

    //结算方式
    public void selectResult(View v) {
        PayTypeDialog.showDialog(EditPartnerActivity.this)
                .setSelectListener(new PayTypeDialog.SelectListener() {

                    @Override
                    public void onPayTypeSelected(int payType, String payTypeName) {
                        // Only the code is stored for submission; the dialog's display name is
                        // copied into the label unchanged.
                        paytype = payType;
                        ed_payType.setText(payTypeName);
                    }
                });
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                dismissProgress();
                // Only the exact value "success" closes the screen; other values just dismiss the
                // progress dialog.
                if ("success".equals(o.toString())) {
                    ToastUtil.getInstance().showCenter("修改成功");
                    // Result code 200 tells the caller that the account changed.
                    setResult(200);
                    finish();
                }
            }
        });
        viewModel.delResult.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                dismissProgress();
                if ("success".equals(o.toString())) {
                    ToastUtil.getInstance().showCenter("删除成功");
                    setResult(200);
                    finish();
                }
            }
        });

        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });

    }

    //编辑或删除
    @Override
    public void onClick(View v) {
        if (v == update_partner) {
            // Without the passed account there is no account id to update, so the request is
            // refused.
            if (bean == null) {
                ToastUtil.getInstance().showCenter("未获取到合作快递信息");
                return;
            }
            String empname = ed_express_person.getText().toString().trim();
            String empphone = ed_express_phone.getText().toString().trim();
            String unitPrice = ed_express_unitPrice.getText().toString().trim();
            String alertBalance = ed_express_alertBalance.getText().toString().trim();
            // Unit price is required; alert balance may be left empty and is sent as an empty
            // string.
            if (TextUtils.isEmpty(unitPrice)) {
                ToastUtil.getInstance().showCenter("派费不能为空");
                return;
            }
            // The phone is optional, but a non-empty value must pass isPhone or the update stops
            // with no request.
            if (!TextUtils.isEmpty(empphone)) {
                if (!PhoneNumberUtil.isPhone(empphone)) {
                    return;
                }
            }
            showProgress("请稍后...", true);
            String token = (String) SPUtils.get(EditPartnerActivity.this, "token", "");
            // All text values are sent trimmed, and the account is identified by its account id.
            viewModel.editExpressPartener(token, bean.getAccountId(), empname, empphone, paytype, alertBalance, unitPrice);

        } else if (v == del_partener) {
            // Delete needs the account id, so it is only sent when the account was passed in.
            if (bean != null) {
                String token = (String) SPUtils.get(EditPartnerActivity.this, "token", "");
                showProgress("请稍后...", true);
                viewModel.deleteExpressPartener(token, bean.getAccountId());
            } else {
                ToastUtil.getInstance().showCenter("未获取到合作快递信息");
            }
        }
    }

}
