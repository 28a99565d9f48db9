/*
 * Lets the user pick a date range in a custom wheel picker shown over an empty layout. Two radio
 * buttons choose whether wheel changes write into start or end, and each change also updates that
 * button's label. Clear resets both values, and Save checks them and returns them with result code
 * 200. Any dismissal of the picker finishes the activity, so cancelling or tapping outside returns
 * no data.
 */
package com.evrovel.fengzhan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectTimeActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * sdf formats the current-time line, and sdf2 formats the day shown on the start and end
     * buttons.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    private RadioButton start_time, end_time;

    /**
     * Epoch milliseconds of the chosen range ends. A value of 0 means not chosen: the button then
     * reads "请选择" and Save refuses.
     */
    private long start, end;

    private TimePickerView pvCustomTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.empty_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and the earliest date is 2018-01-01. The
        // time of day is set to 00:00:00.000.
        startDate.set(2018, 0, 1, 0, 0, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        // Without extras, start falls back to 2018-01-01 and end falls back to now.
        start = getIntent().getLongExtra("start", startDate.getTimeInMillis());
        Calendar endDate = Calendar.getInstance();
        end = getIntent().getLongExtra("end", endDate.getTimeInMillis());


        //时间选择后回调
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date cle, View v) {
            }
        }).setDate(startDate)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        ((SelectTimeActivity.this.start_time.isChecked() ? SelectTimeActivity.this.start_time
                                : SelectTimeActivity.this.end_time)).setText(sdf2.format(date));
                        // The checked radio button decides which value this wheel change writes
                        // to.
                        if (SelectTimeActivity.this.start_time.isChecked()) {
                            start = date.getTime();
                        } else {
                            end = date.getTime();
                        }


                    }
                })
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.zhiliujian_pick_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Runs while the picker builds its layout. It is the only place that
                        // assigns start_time and end_time, which the listeners rely on.
                        WheelView year_wheelview = v.findViewById(R.id.year);

                        WheelView month_wheelview = v.findViewById(R.id.month);

                        WheelView day_wheelview = v.findViewById(R.id.day);

                        year_wheelview.setTypeface(Typeface.DEFAULT);
                        month_wheelview.setTypeface(Typeface.DEFAULT);
                        day_wheelview.setTypeface(Typeface.DEFAULT);
                        year_wheelview.setGravity(Gravity.CENTER);

                        TextView dang_time = v.findViewById(R.id.time);
                        dang_time.setText("当前时间 " + sdf.format(System.currentTimeMillis()));
                        start_time = v.findViewById(R.id.start);
                        end_time = v.findViewById(R.id.end);
                        // The buttons show the incoming values, or "请选择" when a value is 0.
                        if (start == 0) {
                            start_time.setText("请选择");
                        } else {
                            start_time.setText(sdf2.format(start));
                        }
                        if (end == 0) {
                            end_time.setText("请选择");
                        } else {
                            end_time.setText(sdf2.format(end));
                        }

                        // Checking either button moves the wheels to that end's stored value
                        // through onCheckedChanged.
                        start_time.setOnCheckedChangeListener(SelectTimeActivity.this);
                        end_time.setOnCheckedChangeListener(SelectTimeActivity.this);

                        //取消按钮
                        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomTime.dismiss();
                            }
                        });
                        //取消选择，清空选择的时间
                        v.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears both values and checks the start button, so the next
                                // wheel change sets the start. The wheels return to now.
                                start = 0;
                                end = 0;
                                start_time.setText("请选择");
                                end_time.setText("请选择");
                                start_time.setChecked(true);

                                Calendar select = Calendar.getInstance();
                                pvCustomTime.setDate(select);
                            }
                        });
                        //保存选择的时间
                        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //检验起始时间的合法性
                                if (start == 0 || end == 0) {
                                    // A range with either end unset is refused.
                                    ToastUtil.getInstance().showCenter("请选择时间");
                                    return;
                                }
                                // A start later than the end is refused. For example, a start on
                                // the 5th and an end on the 3rd shows the error and keeps the
                                // picker open.
                                if (start > end) {
                                    ToastUtil.getInstance().showCenter("开始时间不能晚于结束时间");
                                    return;
                                }
                                Intent data = new Intent();
                                data.putExtra("start", start);
                                data.putExtra("end", end);
                                // The result is set before dismissing, because the dismiss
                                // listener finishes the activity and the caller then receives code
                                // 200.
                                setResult(200, data);
                                pvCustomTime.dismiss();
                            }
                        });

                    }
                })
                .setTextColorCenter(ContextCompat.getColor(this, R.color.gray_525252))
                .setTextColorOut(ContextCompat.getColor(this, R.color.gray_A6A6A6))
                .setContentTextSize(16)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.6f)
                .setOutSideCancelable(true)//点击外部消失
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(true)
                .setDividerColor(Color.WHITE)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .build();


        // The picker is shown straight from onCreate, since this activity has no other content.
        pvCustomTime.show();

        //取消时关闭这个页面
        pvCustomTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Any dismissal, whether Cancel, Save or a tap outside, ends the activity.
                finish();
            }
        });


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores the unchecked event that the other button fires when the selection switches.
        if (!isChecked) {
            return;
        }
        Calendar startDate = Calendar.getInstance();
        // Moves the wheels to the stored value for the checked end, or to now when that end is
        // still 0.
        if (buttonView == start_time) {
            if (start == 0) {
                startDate.setTimeInMillis(System.currentTimeMillis());
            } else {
                startDate.setTimeInMillis(start);
            }
        } else {

            if (end == 0) {
                startDate.setTimeInMillis(System.currentTimeMillis());
            } else {
                startDate.setTimeInMillis(end);
            }
        }

        if (pvCustomTime != null) {
            pvCustomTime.setDate(startDate);
        }


    }
}
