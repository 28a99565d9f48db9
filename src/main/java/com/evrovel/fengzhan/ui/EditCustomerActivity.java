/*
 * Lets the user add a new customer or edit an existing one, depending on whether the launching
 * intent carries a "customer" parcelable. initData builds the form: initView first creates tag
 * chips from a per-user preference string, and then an existing record's fields and tags are
 * applied to the form. On submit, an edit goes through EditCustomerViewModel, whose result and
 * error LiveData close the screen or show a toast. A new customer is sent by a synchronous
 * Retrofit call on a pooled thread, which reports back through errorMsg. Both success paths start
 * BlockService before finishing.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.CustomerListBean;
import com.evrovel.fengzhan.customview.AutoNextLineLinearlayout;
import com.evrovel.fengzhan.dialog.CustomerDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.BlockService;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.EditCustomerViewModel;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class EditCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * cus_phone2 is the editable phone field used when adding. cus_phone is the read-only phone
     * shown when editing, since an existing customer's phone is not resubmitted.
     */
    private EditText cus_name, cus_phone2, guhua,
            cus_beizhu;
    private TextView cus_phone, type;
    /**
     * Null means add mode and non-null means edit mode; onClick reads this again to pick the
     * submit path.
     */
    private CustomerListBean.ListDTO dataDTO;
    /**
     * Type code that gets submitted. It comes from the record or from the type dialog; for a new
     * customer it stays at the int default 0 until the dialog changes it.
     */
    private int customerType;
    private EditCustomerViewModel viewModel;
    /**
     * Carries the add-customer outcome from the worker thread. The exact text "添加成功" is the
     * success signal; any other text is shown as an error.
     */
    private MediatorLiveData<String> errorMsg;
    private TextView confirm;//提交按钮

    private View bz_ll;
    private AutoNextLineLinearlayout cus_tag;

    @Override
    public int getResID() {
        return R.layout.activity_edit_customer;
    }


    @Override
    public void initData() {
        setTitle("客户信息");
        TextView tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.GONE);
        confirm = findViewById(R.id.confirm);
        // The activity's own onClick handles the confirm button, and its switch on the view id
        // routes the click.
        confirm.setOnClickListener(this::onClick);
        dataDTO = getIntent().getParcelableExtra("customer");
        // Must run before the record is applied, because the tag-selection loop below needs the
        // chips that initView inflates.
        initView();
        if (dataDTO != null) {//不为null代表是修改
            confirm.setText("保存修改");
            cus_phone.setVisibility(View.VISIBLE);
            cus_phone2.setVisibility(View.GONE);
            cus_phone.setText(dataDTO.getCustomerPhone());
            if (!TextUtils.isEmpty(dataDTO.getCustomerName()))
                cus_name.setText(dataDTO.getCustomerName());
            if (!TextUtils.isEmpty(dataDTO.getCustomerTelphone()))
                guhua.setText(dataDTO.getCustomerTelphone());
            if (!TextUtils.isEmpty(dataDTO.getCustomerRemark()))
                cus_beizhu.setText(dataDTO.getCustomerRemark());
            customerType = dataDTO.getCustomerType();
            // Maps 0, 1 and 2 to their labels; any other value, including negatives, falls through
            // to 禁止代收. showCustomerType repeats the same mapping.
            if (customerType == 0) {
                type.setText("允许代收");
            } else if (customerType == 1) {
                type.setText("电话通知");
            } else if (customerType == 2) {
                type.setText("限制代收");
            } else {
                type.setText("禁止代收");
            }

            if (dataDTO.getCustomerTagList() != null && dataDTO.getCustomerTagList().length > 0) {
                if (cus_tag.getChildCount() > 0) {
                    int count = cus_tag.getChildCount();
                    for (int i = 0; i < count; i++) {
                        TextView item = (TextView) cus_tag.getChildAt(i);
                        // Each chip is set explicitly, selected when its text is found in the
                        // record's tag list and deselected otherwise, so getTag later returns only
                        // tags present on the record.
                        item.setSelected(Arrays.asList(dataDTO.getCustomerTagList()).contains(item.getText()));
                    }
                }
            }

        } else {
            // Add mode: the phone must be typed, so the editable field is shown and focused.
            cus_phone.setVisibility(View.GONE);
            cus_phone2.setVisibility(View.VISIBLE);
            cus_phone2.setSelection(0);
            cus_phone2.requestFocus();
        }

        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EditCustomerViewModel.class);

        initLiveData();

        errorMsg = new MediatorLiveData<>();
        // Dismisses the progress shown at submit and shows the message. Only the exact success
        // text starts BlockService and closes the screen; a server message or "添加失败" leaves the
        // form open.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
                if (TextUtils.equals(s, "添加成功")) {
                    Intent serviceIntent = new Intent(getContext(), BlockService.class);
                    startServiceWithCatch(serviceIntent);
                    finish();
                }
            }
        });
    }


    /**
     * Opens the customer-type dialog. The chosen code replaces customerType, which is what onClick
     * submits.
     */
    public void showCustomerType(View view) {
        CustomerDialog.showDialog(EditCustomerActivity.this)
                .setSelectListener(new CustomerDialog.SelectListener() {

                    @Override
                    public void onTypeSelected(int type, String typeName) {
                        customerType = type;
                        if (customerType == 0) {
                            // The qualified field name is needed because the listener's int
                            // parameter is also called type and shadows the TextView field.
                            EditCustomerActivity.this.type.setText("允许代收");
                        } else if (customerType == 1) {
                            EditCustomerActivity.this.type.setText("电话通知");
                        } else if (customerType == 2) {
                            EditCustomerActivity.this.type.setText("限制代收");
                        } else {
                            EditCustomerActivity.this.type.setText("禁止代收");
                        }
                    }
                });
    }


    public void initLiveData() {

        // Any emission counts as a successful edit; the emitted value is not inspected.
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                dismissProgress();
                ToastUtil.getInstance().showCenter("修改成功");
                Intent serviceIntent = new Intent(getContext(), BlockService.class);
                startServiceWithCatch(serviceIntent);
                finish();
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


    public void initView() {

        bz_ll = findViewById(R.id.bz_ll);
        cus_phone2 = findViewById(R.id.cus_phone2);
        cus_phone = findViewById(R.id.cus_phone);
        cus_name = findViewById(R.id.cus_name);
        guhua = findViewById(R.id.guhua);
        cus_beizhu = findViewById(R.id.cus_beizhu);
        type = findViewById(R.id.type);
        cus_tag = findViewById(R.id.cus_tag);
        // Tags are stored per user under the current user name plus "customTag", as one
        // pipe-separated string. An empty value produces no chips.
        String userName = (String) SPUtils.get(this, "currentUser", "");
        String customTag = (String) SPUtils.get(this, userName + "customTag", "");
        if (!TextUtils.isEmpty(customTag)) {
            // The pipe is escaped because split takes a regex. For example, "A|B" yields two
            // chips, "A" and "B".
            String[] split = customTag.split("\\|");
            for (String item : split) {
                // Inflating with attachToRoot false gives the chip cus_tag's layout params without
                // attaching it, so the addView below is the single attach.
                TextView tagItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_item2, cus_tag, false);
                tagItem.setSelected(false);
                tagItem.setText(item);
                tagItem.setOnClickListener(onClickListener);
                cus_tag.addView(tagItem);
            }
        }
    }

    /**
     * Joins the texts of the selected chips with "|" and drops the trailing separator. With chips
     * A (selected), B and C (selected) the loop builds "A|C|", which is returned as "A|C"; with
     * nothing selected it returns "".
     */
    public String getTag() {
        StringBuilder sb = new StringBuilder();
        int count = cus_tag.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) cus_tag.getChildAt(i);
            if (view.isSelected()) {
                sb.append(view.getText().toString());
                sb.append("|");
            }
        }
        String text = sb.toString();
        if (text.length() > 0) {
            return text.substring(0, text.length() - 1);
        }
        return text;

    }

    /**
     * Toggles a chip's selected state; getTag reads that state at submit time.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Hides the keyboard before the progress dialog appears.
                KeyBoardUtils.closeKeybord(cus_beizhu);
                String cus_name1 = cus_name.getText().toString();
                String cus_beizhu1 = cus_beizhu.getText().toString();
                String guhua1 = guhua.getText().toString();
                String tag = getTag();
                if (dataDTO != null) {

                    // Edit path: the customer is identified by id and the phone is not sent.
                    int customerId = dataDTO.getCustomerId();
                    showProgress("正在提交数据，请稍后", true);
                    String token = (String) SPUtils.get(EditCustomerActivity.this, "token", "");
                    viewModel.editExpressPartener(token, customerId, cus_name1, cus_beizhu1, customerType, guhua1, tag);

                } else {
                    String cus_phone21 = cus_phone2.getText().toString();
                    // An invalid phone stops the add here, with no request and no progress shown.
                    if (PhoneNumberUtil.isPhone(cus_phone21)) {
                        showProgress("正在提交数据，请稍后", true);
                        // execute() blocks, so the request runs as a task on MyThreadPool and
                        // reports only through errorMsg.postValue.
                        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {

                            Call<HttpResponse<Object>> addCustomer = RetrofitClient.getClient().
                                    addCustomer(cus_name1, cus_phone21, guhua1, customerType, tag,cus_beizhu1);
                            try {
                                Response<HttpResponse<Object>> response = addCustomer.execute();
                                if (response.isSuccessful()) {
                                    // An HTTP success with body code 200 is treated as added; any
                                    // other code shows the server's message. The return skips the
                                    // generic failure below.
                                    if (response.body().getCode() == 200) {
                                        errorMsg.postValue("添加成功");
                                    } else {
                                        errorMsg.postValue(response.body().getMsg());
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reached when the HTTP status is not successful or execute() throws
                            // an IOException.
                            errorMsg.postValue("添加失败");
                        });
                        MyThreadPool.getInstance().addTask(task);
                    }
                }
                break;
        }
    }
}
