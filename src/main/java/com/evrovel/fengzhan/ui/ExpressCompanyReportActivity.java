/*
 * Shows a courier-company report. The user picks a year and month in a wheel picker and taps query
 * to load detail rows into a list, or taps the export label to enter an email address the report
 * is sent to. Both the query and the export read the same two filter labels and the token stored
 * under "token", and pass them to ExpressInOutViewModel. The view model answers through three
 * LiveData streams that initLiveData observes; these refill the adapter or show a toast. initData
 * must create the adapter and the view model before initLiveData subscribes, because the observers
 * use both.
 */
package com.evrovel.fengzhan.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ExpressInOutStorageDetailAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.ExpressInOutStorageDetailBean;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.dialog.SelectEmailDialog;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.ExpressInOutViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpressCompanyReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filter labels. getForm and sendEmail compare their texts against the placeholders "选择快递" and
     * "选择时间" to decide whether a filter was chosen.
     */
    private TextView ex_all_company, ex_all_date;
    private TextView query;//查询按钮
    private RecyclerView company_recy;
    private ExpressInOutStorageDetailAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; rows shown later arrive through setNewData in the
     * result observer.
     */
    private List<ExpressInOutStorageDetailBean> listData;

    /**
     * Passed unchanged as the courier id argument of every getDetail and sendEmail call.
     */
    private Integer expressid = null;

    private ExpressInOutViewModel viewModel;

    @Override
    public void initData() {
        setTitle("快递公司报表");

        TextView tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("导出表格");

        ex_all_company = findViewById(R.id.ex_all_company);
        ex_all_date = findViewById(R.id.ex_all_date);
        company_recy = findViewById(R.id.company_recy);

        initAdapter();

        query = findViewById(R.id.query);
        query.setOnClickListener(this);
        ex_all_company.setOnClickListener(this);
        ex_all_date.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // NewInstanceFactory builds the view model through its no-argument constructor; the
        // instance is scoped to this activity.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ExpressInOutViewModel.class);
        // Runs after initAdapter and after the view model exists, since the observers dereference
        // both.
        initLiveData();

    }

    @Override
    public int getResID() {
        return R.layout.activity_express_company_report;
    }

    public void initAdapter() {
        listData = new ArrayList<>();
        MyLinearLayoutManager lm = new MyLinearLayoutManager(this);
        company_recy.setLayoutManager(lm);
        // Draws the line drawable as a divider between vertical rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line));
        company_recy.addItemDecoration(dividerItemDecoration);
        adapter = new ExpressInOutStorageDetailAdapter(this, listData);
        company_recy.setAdapter(adapter);
    }

    public void initLiveData() {
        // Observers are tied to this activity's lifecycle, so callbacks arrive only while it is
        // started and stop once it is destroyed.
        viewModel.result.observe(this, new Observer<List<ExpressInOutStorageDetailBean>>() {
            @Override
            public void onChanged(List<ExpressInOutStorageDetailBean> list) {
                adapter.setNewData(list);
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
            }
        });
        // Any emitted value counts as success; the payload itself is ignored.
        viewModel.sendEmailResult.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                ToastUtil.getInstance().showCenter("邮件发送成功");
            }
        });
    }

    /**
     * The four branches reduce to one rule: the date label is sent only when it is not the "选择时间"
     * placeholder, otherwise an empty string; the courier label never changes the arguments. A
     * label still showing the placeholder sends "", and a picked month label is sent verbatim.
     */
    public void getForm() {
        // The token defaults to "" when none is stored, and the request is still made with that
        // empty value.
        String token = (String) SPUtils.get(ExpressCompanyReportActivity.this, "token", "");
        String ex_comp_name = ExpressCompanyReportActivity.this.ex_all_company.getText().toString();
        String ex_date = ExpressCompanyReportActivity.this.ex_all_date.getText().toString();
        if ("选择快递".equals(ex_comp_name) && "选择时间".equals(ex_date)) {
            viewModel.getDetail(token, expressid, "");
        } else if ("选择快递".equals(ex_comp_name)) {
            viewModel.getDetail(token, expressid, ex_date);
        } else if ("选择时间".equals(ex_date)) {
            viewModel.getDetail(token, expressid, "");
        } else {
            viewModel.getDetail(token, expressid, ex_date);
        }
    }

    /**
     * Uses the same branching as getForm, plus the recipient address: the date text is sent only
     * when it is not the placeholder.
     */
    public void sendEmail(String email) {
        String token = (String) SPUtils.get(ExpressCompanyReportActivity.this, "token", "");
        String ex_comp_name = ExpressCompanyReportActivity.this.ex_all_company.getText().toString();
        String ex_date = ExpressCompanyReportActivity.this.ex_all_date.getText().toString();
        if ("选择快递".equals(ex_comp_name) && "选择时间".equals(ex_date)) {
            viewModel.sendEmail(token, expressid, "", email);
        } else if ("选择快递".equals(ex_comp_name)) {
            viewModel.sendEmail(token, expressid, ex_date, email);
        } else if ("选择时间".equals(ex_date)) {
            viewModel.sendEmail(token, expressid, "", email);
        } else {
            viewModel.sendEmail(token, expressid, ex_date, email);
        }
    }

    /**
     * Kept in a field so the listeners inside the custom layout, which run after build, can reach
     * the built picker; each tap on the date label replaces it.
     */
    TimePickerView timePickerView = null;

    @Override
    public void onClick(View view) {

        if (view == ex_all_company) {

        } else if (view == ex_all_date) {

            // The picker opens on today and allows 1 Jan 2020 to 31 Dec 2099. Calendar months are
            // zero-based, so 0 is January and 11 is December.
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            startDate.set(2020, 0, 1);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2099, 11, 31);

            timePickerView = new TimePickerBuilder(ExpressCompanyReportActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Called from returnData(); the label receives the year-month text produced by
                    // DateUtils.
                    ex_all_date.setText(DateUtils.getY_Month(date));
                }
            }).setDate(selectedDate)
                    .setRangDate(startDate, endDate).setLayoutRes(R.layout.ls_pick_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final WheelView year = (WheelView) v.findViewById(R.id.year);
                            final WheelView month = (WheelView) v.findViewById(R.id.month);
                            final WheelView day = (WheelView) v.findViewById(R.id.day);
                            // 设置字体样式
                            year.setTypeface(Typeface.DEFAULT);
                            month.setTypeface(Typeface.DEFAULT);
                            day.setTypeface(Typeface.DEFAULT);
                            //设置居中
                            year.setGravity(Gravity.CENTER);
                            // The custom layout supplies its own buttons. Save pushes the wheel
                            // value through returnData before closing, so onTimeSelect runs first.
                            TextView submitBtn = v.findViewById(R.id.save);
                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.returnData();
                                    timePickerView.dismiss();
                                }
                            });
                            TextView cancelBtn = v.findViewById(R.id.cancel);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.dismiss();
                                }
                            });
                            // Clearing restores the placeholder, which getForm and sendEmail then
                            // treat as no date.
                            TextView clearTv = v.findViewById(R.id.clear_time);
                            clearTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.dismiss();
                                    ex_all_date.setText("选择时间");
                                }
                            });
                        }
                    }).setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))
                    .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6))
                    .setContentTextSize(18)
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .setLineSpacingMultiplier(1.6f)
                    .setGravity(Gravity.CENTER)
                    .setTextXOffset(0, 0, 0, 40, 0, -40)
                    .isCenterLabel(true)
                    .setDividerColor(0xffefefef)
                    .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();
            timePickerView.show();
        } else if (view.getId() == R.id.tvRight) {
            // The export label is matched by id because no field refers to it. The confirmed
            // address is saved under "usual_email" before the send starts.
            SelectEmailDialog.showDialog(this).addListener(new SelectEmailDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String email) {
                    SPUtils.put(ExpressCompanyReportActivity.this, "usual_email", email);
                    sendEmail(email);
                }
            });
        } else if (view == query) {
            getForm();
        }
    }
}
