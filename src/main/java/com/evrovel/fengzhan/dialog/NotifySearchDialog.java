/*
 * Shows a filter dialog pinned near the top of the screen. The user picks one option from a row of
 * radio buttons and a start/end time, and save passes the option text and both time strings to a
 * hosting NotifySearchActivity through changeStatus. Tapping a time field records it in `current`
 * and starts a date pick, then a time pick. onDateSet keeps the date in `date`, and onTimeSet
 * writes "date time" into the field `current` points at. The buttons sit in a plain LinearLayout
 * rather than a RadioGroup, so onCheckedChanged keeps them exclusive by hand.
 */
package com.evrovel.fengzhan.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.NotifySearchActivity;

import java.text.SimpleDateFormat;

public class NotifySearchDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    LinearLayout ll;
    /**
     * The checked option; its text is what save sends to the host.
     */
    RadioButton radioButton;
    RadioButton time1;
    RadioButton time2;
    /**
     * The time field that the picker chain will write into, set just before showTimeSelect runs.
     */
    RadioButton current;
    /**
     * Same shape as the string onDateSet and onTimeSet build, so default and picked values read
     * alike.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.notify_search_dialog,null);

        ll = view.findViewById(R.id.ll);
        time1 = view.findViewById(R.id.time1);
        time2 = view.findViewById(R.id.time2);

        // Default start is 30 days before now. The L suffix keeps 2,592,000,000 ms from
        // overflowing int, whose maximum is about 2.147e9.
        time1.setText(sdf.format(System.currentTimeMillis()-30*24*60*60*1000L));
        time2.setText(sdf.format(System.currentTimeMillis()));

        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = time1;
                showTimeSelect();
            }
        });
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = time2;
                showTimeSelect();
            }
        });

        // Only RadioButton children get the listener; any other view in ll is skipped.
        int childCount = ll.getChildCount();
        for(int i=0;i<childCount;i++)
        {
            View childAt = ll.getChildAt(i);
            if(childAt instanceof RadioButton)
            {
                ((RadioButton) childAt).setOnCheckedChangeListener(this);
            }
        }

        ((RadioButton) ll.getChildAt(0)).setChecked(true);
        // The first child of ll must be a RadioButton or the cast above throws. That setChecked
        // already ran onCheckedChanged, which set radioButton to the same button.
        radioButton = (RadioButton) ll.getChildAt(0);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result reaches the host only when it is a NotifySearchActivity; otherwise
                // save just closes the dialog.
                if(getActivity()!=null&&getActivity() instanceof NotifySearchActivity)
                {
                    ((NotifySearchActivity)getActivity()).changeStatus(radioButton.getText().toString(),time1.getText().toString(),time2.getText().toString());
                }
                dismissAllowingStateLoss();
            }
        });

        dialog.setContentView(view);

        // The window is anchored to the top edge, pushed 50dp down, and stretched to full width.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width=WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(attributes);

        return dialog;
    }

    /**
     * Hands this fragment to DatePickFragment as the date-pick target; onDateSet then opens the
     * time step.
     */
    public void showTimeSelect()
    {
        DatePickFragment.showFragment(this);
    }

    /**
     * Any added fragment tagged "notifysearch" is removed before a fresh one is added, so a repeat
     * call replaces the old dialog rather than stacking another. The commits are only scheduled,
     * so the returned dialog has not built its views yet.
     */
    public static NotifySearchDialog showDialog(FragmentActivity activity){
        NotifySearchDialog fragment = (NotifySearchDialog) activity.getSupportFragmentManager().findFragmentByTag("notifysearch");
        if(fragment!=null&&fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        NotifySearchDialog fragment1 = new NotifySearchDialog();
        activity.getSupportFragmentManager().beginTransaction().add(fragment1,"notifysearch").commitAllowingStateLoss();
        return fragment1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored. On a check the button is recorded and every other RadioButton in
        // ll is cleared.
        if(isChecked)
        {
            radioButton = (RadioButton) buttonView;

            int childCount = ll.getChildCount();
            for(int i=0;i<childCount;i++)
            {
                View childAt = ll.getChildAt(i);
                if(!(childAt instanceof RadioButton)||childAt==buttonView) continue;
                ((RadioButton) childAt).setChecked(false);
            }
        }
    }

    /**
     * Holds the picked date between onDateSet and onTimeSet, which joins it with the time.
     */
    String date;
    String time;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so January arrives as 0.
        month++;
        // Pads month and day to two digits: month index 0 with day 7 gives "-01-07" after the
        // year.
        date = year+"-"+((month<10)?"0":"") + month+"-"+((dayOfMonth>=10)?"":"0")+dayOfMonth;
        TimePickFragment.showFragment(this);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pads both parts: hour 9 and minute 5 give "09:05".
        time=((hourOfDay<10)?"0":"")+hourOfDay+":"+((minute>=10)?"":"0")+minute;
        // `current` is null only if the time step is reached without tapping a field; the guard
        // skips writing then.
        if(current!=null) current.setText(date+" "+time);
    }
}
