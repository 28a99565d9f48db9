/*
 * Builds the form for adding a courier company as a partner. It preselects a company that is not
 * yet a partner, and lets the user change the company through a selection dialog and the payment
 * type through PayTypeDialog. It then checks the entered fields and passes them, with the stored
 * token, to AddPartnerViewModel. The view model's LiveData decides the outcome: a "success" result
 * shows a toast, sets result code 200 and closes the screen, and any error text is shown as a
 * toast. initData must run before any click handler, because it binds the views and creates the
 * view model those handlers use.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.dialog.PayTypeDialog;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog1;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.AddPartnerViewModel;

import java.util.List;

public class AddPartnerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on the first tap on the company row and reused afterwards, so its listener and
     * initial selection are set only once.
     */
    SelectCompanyDialog1 selectCompanyDialog1;
    OptionPopupwindow window;
    ImageView img;
    private View select_company;
    private TextView tv_select_company, save_partner, clear_content;

    private EditText express_person, express_phone, express_unitPrice, express_alertBalance;
    private AddPartnerViewModel viewModel;

    private TextView payType;// 付款方式
    /**
     * -1 means no payment type has been chosen yet; saving is refused until PayTypeDialog reports
     * a type.
     */
    int paytype = -1;
    /**
     * Numeric id of the chosen company, or -1 while none is chosen. It is set by the default pick
     * and by the selection dialog, and reset by the clear button.
     */
    private Integer expressid = -1;


    /**
     * Public and taking a View so it can serve as a click handler. It stores the dialog's numeric
     * type for submission and shows its text label.
     */
    public void selectResult(View view) {
        PayTypeDialog.showDialog(this).setSelectListener(new PayTypeDialog.SelectListener() {
            @Override
            public void onPayTypeSelected(int type, String result) {
                paytype = type;
                payType.setText(result);
            }
        });
    }


    @Override
    public void initData() {
        setTitle("新增合作快递");

        List<Company> companies = FzApplication.getInstance().getCompanies();
        List<Company> myCompanies = FzApplication.getInstance().getMyCompanies();
        // 默认选中第一个尚未合作的快递公司
        Company company = null;
        // If either list is missing, no default is chosen, the label stays empty and expressid
        // stays -1. The search uses List.contains, so it depends on Company's equals: with
        // companies [A, B, C] and myCompanies [A], B becomes the default.
        if (companies != null && myCompanies != null) {
            for (Company company1 : companies) {
                if (!myCompanies.contains(company1)) {
                    company = company1;
                    break;
                }
            }
        }


        select_company = findViewById(R.id.select_company);
        tv_select_company = (TextView) findViewById(R.id.tv_select_company);
        img = (ImageView) findViewById(R.id.img);
        if (company != null) {
            tv_select_company.setText(company.getExpressName());
            // The id arrives as text, and Integer.parseInt throws on non-numeric text.
            expressid = Integer.parseInt(company.getExpressId());
            // An empty icon URL skips loading and leaves the image view as it was.
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(this)
                        .load(company.getExpressIcon())
                        .into(img);
            }
        }
        save_partner = findViewById(R.id.save_partner);
        clear_content = findViewById(R.id.clear_content);
        express_person = findViewById(R.id.express_person);
        express_phone = findViewById(R.id.express_phone);
        express_unitPrice = findViewById(R.id.express_unitPrice);
        express_alertBalance = findViewById(R.id.express_alertBalance);

        payType = findViewById(R.id.payType);

        select_company.setOnClickListener(this);
        save_partner.setOnClickListener(this);
        clear_content.setOnClickListener(this);


        // NewInstanceFactory builds the view model through its no-argument constructor. It is
        // scoped to this activity, so it survives configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AddPartnerViewModel.class);
        initLiveData();
    }


    public void initLiveData() {
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object result) {
                // Only the exact text "success" closes the screen; any other result value is
                // ignored here.
                if ("success".equals(result.toString())) {
                    ToastUtil.getInstance().showCenter("添加完成");

                    // 200 tells the calling screen that a partner was added.
                    setResult(200);
                    finish();
                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == select_company) {
            if (selectCompanyDialog1 == null) {
                selectCompanyDialog1 = new SelectCompanyDialog1(getContext());
                selectCompanyDialog1.setSelectCompanyListener(new SelectCompanyDialog1.SelectCompanyListener() {
                    @Override
                    public void onCompanySelect(Company company) {
                        tv_select_company.setText(company.getExpressName());
                        expressid = Integer.parseInt(company.getExpressId());
                        if (!TextUtils.isEmpty(company.getExpressIcon())) {
                            Glide.with(AddPartnerActivity.this)
                                    .load(company.getExpressIcon())
                                    .into(img);
                        }

                    }
                });
                // The current id is passed as text, for example "-1" when nothing is chosen. It is
                // passed only on first creation; later openings only call reload.
                selectCompanyDialog1.init(expressid + "");
            }
            selectCompanyDialog1.reload();
        } else if (v == save_partner) {
            // Checks run in a fixed order and stop at the first failure: company, then payment
            // type, then dispatch fee, each with its own toast.
            if (expressid == -1) {
                ToastUtil.getInstance().showCenter("请选择快递公司");
                return;
            }
            if (paytype == -1) {
                ToastUtil.getInstance().showCenter("请选择付款方式");
                return;
            }

            String unitPrice = express_unitPrice.getText().toString().trim();
            if (TextUtils.isEmpty(unitPrice)) {
                ToastUtil.getInstance().showCenter("派费不能为空");
                return;
            }

            String person = express_person.getText().toString().trim();
            String phone = express_phone.getText().toString().trim();
            String alertBalance = express_alertBalance.getText().toString().trim();
            // The phone is optional, but an entered one must pass PhoneNumberUtil.isPhone or the
            // submit stops without calling the view model. Person and alert balance are sent even
            // when empty.
            if (!TextUtils.isEmpty(phone)) {
                boolean phone1 = PhoneNumberUtil.isPhone(phone);
                if (!phone1) {
                    return;
                }
            }

            // Falls back to an empty string when no token is stored.
            String token = (String) SPUtils.get(this, "token", "");

            viewModel.addExpressPartener(token, expressid, person, phone, paytype, alertBalance, unitPrice);
        } else if (v == clear_content) {
            // Resets the form: clears the company and contact fields and restores the default fee
            // of 0.5 and alert balance of 10.
            expressid = -1;
            tv_select_company.setText("");
            img.setImageDrawable(null);
            express_person.setText("");
            express_phone.setText("");
            express_unitPrice.setText("0.5");
            express_alertBalance.setText("10");
        }
    }


    @Override
    public int getResID() {
        return R.layout.activity_add_partner;
    }
}
