// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which the registry does not serve.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Time picker on the app's own layout: its wheels year, month, day, hour, min and second each
 * list the values allowed within the range, months and days following the chosen year and month.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};

    private final WheelView[] wheels = new WheelView[6];
    // Value shown by the first item of each wheel.
    private final int[] firstValues = new int[6];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        // This stub always inflates layoutRes and calls customListener, so a custom listener must
        // be set, whereas the library falls back to its own layout when none is given.
        View view = LayoutInflater.from(pickerOptions.context).inflate(pickerOptions.layoutRes, contentContainer);
        pickerOptions.customListener.customLayout(view);
        String packageName = pickerOptions.context.getPackageName();
        for (int i = 0; i < wheels.length; i++) {
            final int index = i;
            wheels[i] = view.findViewById(view.getResources().getIdentifier(WHEEL_IDS[i], "id", packageName));
            wheels[i].setVisibility(pickerOptions.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setTextStyle(pickerOptions.textColorCenter, textSizePx());
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(index);
                }
            });
        }
        setTime();
    }

    public void setDate(Calendar date) {
        mPickerOptions.date = date;
        setTime();
    }

    /**
     * Hands the time on the wheels to the OnTimeSelectListener.
     */
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            // The second argument is always null in this stub, whereas the library passes the
            // clicked view.
            mPickerOptions.timeSelectListener.onTimeSelect(getTime(), null);
        }
    }

    private void onWheelChanged(int index) {
        if (index == 0) {
            setMonths(valueOf(1), valueOf(2));
        } else if (index == 1) {
            setDays(valueOf(2));
        }
        if (mPickerOptions.timeSelectChangeListener != null) {
            mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(getTime());
        }
    }

    private void setTime() {
        Calendar date = mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance();
        // This stub needs both startDate and endDate set, whereas the library uses a default year
        // range when they are missing.
        setRange(0, mPickerOptions.startDate.get(Calendar.YEAR), mPickerOptions.endDate.get(Calendar.YEAR),
                date.get(Calendar.YEAR));
        setMonths(date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, date.get(Calendar.MINUTE));
        setRange(5, 0, 59, date.get(Calendar.SECOND));
    }

    /**
     * Months of the chosen year that lie in the range, then the days.
     */
    private void setMonths(int month, int day) {
        int year = valueOf(0);
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        int first = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int last = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        setRange(1, first, last, month);
        setDays(day);
    }

    private void setDays(int day) {
        int year = valueOf(0);
        int month = valueOf(1);
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        int first = 1;
        int last = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1) {
            first = start.get(Calendar.DAY_OF_MONTH);
        }
        if (year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            last = end.get(Calendar.DAY_OF_MONTH);
        }
        setRange(2, first, last, day);
    }

    /**
     * Lists first..last on the wheel and selects value, moved into that span if outside it.
     */
    private void setRange(int index, int first, int last, int value) {
        List<String> items = new ArrayList<>();
        for (int v = first; v <= last; v++) {
            items.add(v + mPickerOptions.labels[index]);
        }
        firstValues[index] = first;
        wheels[index].setItems(items);
        wheels[index].setCurrentItem(Math.max(first, Math.min(last, value)) - first);
    }

    private int valueOf(int index) {
        return firstValues[index] + wheels[index].getCurrentItem();
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(valueOf(0), valueOf(1) - 1, valueOf(2), valueOf(3), valueOf(4), valueOf(5));
        return calendar.getTime();
    }
}
