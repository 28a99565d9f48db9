/*
 * Shows the stock-in/out report screen, with an export label in the title bar and a date label
 * that opens a year-month wheel picker. The picker writes the chosen month into that label, and
 * its clear action resets the label to "全部时间". The picker is kept in a field so the buttons inside
 * its custom layout can close it.
 */
package com.evrovel.fengzhan.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class InOutStorageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvRight, tvTitle, in_out_select_date;

    @Override
    public void initData() {
        in_out_select_date = findViewById(R.id.in_out_select_date);

        setTitle("出入库报表");

        tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("导出表格");

        in_out_select_date.setOnClickListener(this);
    }


    @Override
    public int getResID() {
        return R.layout.activity_in_out_storage;
    }

    /**
     * Assigned before show(), so the save, cancel and clear listeners find the built picker when
     * they are clicked.
     */
    TimePickerView timePickerView = null;

    @Override
    public void onClick(View v) {
        if (v == in_out_select_date) {
            // The picker opens on today and ranges from 1 Jan 2020 to 31 Dec 2099; Calendar months
            // are zero-based, so 0 is January and 11 is December.
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();//起始时间
            startDate.set(2020, 0, 1);
            Calendar endDate = Calendar.getInstance();//结束时间
            endDate.set(2099, 11, 31);

            timePickerView = new TimePickerBuilder(InOutStorageActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Runs when save calls returnData; the label receives DateUtils' year-month
                    // text.
                    in_out_select_date.setText(DateUtils.getY_Month(date));
                }
            }).setDate(selectedDate)
                    .setRangDate(startDate, endDate).setLayoutRes(R.layout.ls_pick_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            // All three wheels are looked up and styled, although setType below
                            // hides the day wheel.
                            final WheelView year = (WheelView) v.findViewById(R.id.year);
                            final WheelView month = (WheelView) v.findViewById(R.id.month);
                            final WheelView day = (WheelView) v.findViewById(R.id.day);
                            // 设置字体样式
                            year.setTypeface(Typeface.DEFAULT);
                            month.setTypeface(Typeface.DEFAULT);
                            day.setTypeface(Typeface.DEFAULT);
                            //设置居中
                            year.setGravity(Gravity.CENTER);
                            // Save and cancel are fetched as Button here. Save calls returnData
                            // before dismiss, so the label updates before the picker closes.
                            Button submitBtn = v.findViewById(R.id.save);
                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.returnData();
                                    timePickerView.dismiss();
                                }
                            });
                            Button cancelBtn = v.findViewById(R.id.cancel);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.dismiss();
                                }
                            });
                            TextView clearTv = v.findViewById(R.id.clear_time);
                            clearTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.dismiss();
                                    // The reset text stands for no date filter.
                                    in_out_select_date.setText("全部时间");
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
        }
    }
}
