/*
 * Shows the transaction list screen ("流水") and lets the user filter it by month or by type.
 * Tapping the date label builds and shows a year-and-month wheel picker with a custom layout. In
 * that picker, Save writes the chosen month into the label, Clear resets the label to "全部时间", and
 * Cancel leaves it unchanged. Tapping the type label opens LsSelectTypeDialog instead. The picker
 * is kept in a field so that the buttons in its custom layout can reach it.
 */
package com.evrovel.fengzhan.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.dialog.LsSelectTypeDialog;
import com.evrovel.fengzhan.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class MoreAccountsActivity extends BaseActivity implements View.OnClickListener {
    private TextView ls_all_date;
    private TextView ls_all_type;

    @Override
    public void initData() {
        setTitle("流水");
        ls_all_date = findViewById(R.id.ls_all_date);
        ls_all_type = findViewById(R.id.ls_all_type);
        // Both labels share this activity's onClick, which tells them apart by object reference.
        ls_all_date.setOnClickListener(this);
        ls_all_type.setOnClickListener(this);
    }

    @Override
    public int getResID() {
        return R.layout.activity_more_accounts;
    }

    /**
     * Holds the most recently built picker, and each tap on the date label builds a new one that
     * replaces it. The custom-layout buttons read this field when they are clicked, not when the
     * layout is inflated, so by then it holds the picker that build() returned.
     */
    com.bigkoo.pickerview.view.TimePickerView timePickerView = null;

    @Override
    public void onClick(View v) {
        if (v == ls_all_date) {
            //时间选择器 ，自定义布局
            Calendar selectedDate = Calendar.getInstance();//系统当前时间
            Calendar startDate = Calendar.getInstance();
            // Calendar months are zero-based, so 0 here and 11 below mean the first and last month
            // of the year; these two calendars bound how far the wheels can scroll.
            startDate.set(2020, 0, 1);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2099, 11, 31);
            //时间选择器 ，自定义布局
            timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Runs when returnData is called from the Save button. The label then shows
                    // DateUtils.getY_Month of the chosen date; only the year and month wheels are
                    // enabled, so the day is not picked by the user.
                    ls_all_date.setText(DateUtils.getY_Month(date));
                }
            }).setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setLayoutRes(R.layout.ls_pick_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {

                            // The ls_pick_time layout has to contain the year, month, day, save,
                            // cancel and clear_time ids. If one is missing, findViewById returns
                            // null and the calls below throw.
                            final WheelView yearView = v.findViewById(R.id.year);
                            final WheelView monthView = v.findViewById(R.id.month);
                            final WheelView dayView = v.findViewById(R.id.day);
                            //设置字体
                            yearView.setTypeface(Typeface.DEFAULT);
                            monthView.setTypeface(Typeface.DEFAULT);
                            dayView.setTypeface(Typeface.DEFAULT);
                            yearView.setGravity(Gravity.CENTER);
                            TextView save = v.findViewById(R.id.save);
                            save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData pushes the wheels' current value to onTimeSelect
                                    // before the picker is dismissed.
                                    timePickerView.returnData();
                                    timePickerView.dismiss();
                                }
                            });
                            TextView cancel = (TextView) v.findViewById(R.id.cancel);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timePickerView.dismiss();
                                }
                            });
                            TextView clear_time = (TextView) v.findViewById(R.id.clear_time);
                            clear_time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismisses without calling returnData, so onTimeSelect does
                                    // not run and the label goes back to the "all time" text
                                    // instead of showing a month.
                                    timePickerView.dismiss();
                                    ls_all_date.setText("全部时间");
                                }
                            });
                        }
                    })
                    .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))  //设置选中项的颜色
                    .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6))     //设置没有被选中项的颜色
                    .setContentTextSize(18)    //滚轮文字大小
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .setLineSpacingMultiplier(1.6f)
                    .setGravity(Gravity.CENTER)
                    .setTextXOffset(0, 0, 0, 40, 0, -40)
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setDividerColor(0xffefefef)
                    .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();
            //时间选择器 ，自定义布局
            timePickerView.show();
        } else if (v == ls_all_type) {
            // The type filter is handled entirely by LsSelectTypeDialog, and this activity is
            // passed in as its host.
            LsSelectTypeDialog.showDialog(this);
        }
    }
}
