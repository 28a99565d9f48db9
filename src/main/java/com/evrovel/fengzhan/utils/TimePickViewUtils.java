/*
 * Builds and shows a year-month-day wheel picker inside the activity's content view, limited to a
 * start and end date and opening on the selected one. The custom layout supplies its own save and
 * cancel buttons. Save pushes the wheels' date through OnTimeSelectListener, which formats it with
 * DateUtils.getDate and passes the date and text to the caller's listener. The picker is built in
 * one chain and shown at once, and no reference is kept once the method returns.
 */
package com.evrovel.fengzhan.utils;

import android.app.Activity;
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

import java.util.Calendar;
import java.util.Date;

/**
 * A year-month-day wheel picker with save and cancel buttons.
 */
public class TimePickViewUtils {

    /**
     * Receives the picked day, and only when save is pressed; cancel does not call it.
     */
    public interface SelectedDateListener {
        /**
         * @param tag the picked day as DateUtils.getDate text
         */
        void onSelectDate(Date date, String tag);
    }

    public static void showTimeView(Activity activity, Calendar selected, Calendar start, Calendar end,
                                    final SelectedDateListener listener) {
        // A one-element array holds the picker so the button listeners, created inside the builder
        // chain before build returns, can reach it; they only run after the picker is assigned.
        final TimePickerView[] picker = new TimePickerView[1];
        // setType enables only year, month and day, so the hour, minute and second labels have no
        // wheel; the divider colour has zero alpha, so no divider line shows.
        picker[0] = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A null listener is allowed, in which case the pick is simply dropped.
                if (listener != null) {
                    listener.onSelectDate(date, DateUtils.getDate(date));
                }
            }
        }).setDate(selected)
                .setRangDate(start, end)
                .setLayoutRes(R.layout.pick_time2, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // These ids, and save and cancel below, must exist in pick_time2, or
                        // findViewById returns null and the calls on them fail.
                        WheelView year = v.findViewById(R.id.year);
                        WheelView month = v.findViewById(R.id.month);
                        WheelView day = v.findViewById(R.id.day);
                        year.setTypeface(Typeface.DEFAULT);
                        month.setTypeface(Typeface.DEFAULT);
                        day.setTypeface(Typeface.DEFAULT);
                        // Only the year wheel is centred here; month and day keep the gravity from
                        // the layout.
                        year.setGravity(Gravity.CENTER);
                        TextView save = v.findViewById(R.id.save);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData hands the wheels' date to onTimeSelect.
                                picker[0].returnData();
                                // Dismissing after returnData means the selection is delivered
                                // before the picker goes away.
                                picker[0].dismiss();
                            }
                        });
                        TextView cancel = v.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                picker[0].dismiss();
                            }
                        });
                    }
                })
                .setTextColorCenter(ContextCompat.getColor(activity, R.color.gray_525252))
                .setTextColorOut(ContextCompat.getColor(activity, R.color.gray_A6A6A6))
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.6f)
                .setGravity(Gravity.CENTER)
                .isCenterLabel(true)
                .setDividerColor(0x00EFEFEF)
                .setDecorView((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
        // The picker shows inside the activity's android.R.id.content view, set through
        // setDecorView above.
        picker[0].show();
    }
}
