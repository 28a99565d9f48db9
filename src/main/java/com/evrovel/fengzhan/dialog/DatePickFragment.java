/*
 * Shows the platform date picker opened at today. The chosen date goes to the parent fragment when
 * that fragment implements OnDateSetListener, and otherwise to the host activity. The two
 * showFragment overloads decide which case applies: the activity form adds to the activity's
 * manager, so there is no parent fragment, while the fragment form adds to that fragment's child
 * manager, making it the parent. A cancel is reported to the activity as a dismissal when the
 * activity implements OnDismissListener.
 */
package com.evrovel.fengzhan.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class DatePickFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        if(getParentFragment()!=null&&getParentFragment() instanceof DatePickerDialog.OnDateSetListener){
            DatePickerDialog datePickerDialog= new DatePickerDialog(getContext(), (DatePickerDialog.OnDateSetListener)getParentFragment(), year, month, day);
            datePickerDialog.getDatePicker();
            return datePickerDialog;
        }else{
            // In this branch the host activity must implement OnDateSetListener, or the cast
            // throws ClassCastException.
            DatePickerDialog datePickerDialog= new DatePickerDialog(getContext(), (DatePickerDialog.OnDateSetListener)getActivity(), year, month, day);
            datePickerDialog.getDatePicker();
            return datePickerDialog;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only on cancel, not after a date is set. onDismiss receives null rather than a
        // dialog, so the activity's handler must not rely on its argument.
        if(getActivity()!=null&&getActivity() instanceof DialogInterface.OnDismissListener){
            DialogInterface.OnDismissListener onDismissListener=(DialogInterface.OnDismissListener)getActivity();
            onDismissListener.onDismiss(null);
        }
    }

    /**
     * Replaces any picker still added under "datepick" in the activity's manager; with no parent
     * fragment, the activity receives the date.
     */
    public static void showFragment(FragmentActivity fragmentActivity){
        Fragment old = fragmentActivity.getSupportFragmentManager().findFragmentByTag("datepick");
        if (old != null && old.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        DatePickFragment fragment = new DatePickFragment();

        fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragment, "datepick").commitAllowingStateLoss();
    }

    /**
     * Adds to the child manager, so getParentFragment returns this fragment and it receives the
     * date if it implements the listener.
     */
    public static void showFragment(Fragment fragment){
        Fragment old = fragment.getChildFragmentManager().findFragmentByTag("datepick");
        if (old != null && old.isAdded()) {
            fragment.getChildFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        DatePickFragment datePickFragment = new DatePickFragment();
        fragment.getChildFragmentManager().beginTransaction().add(datePickFragment, "datepick").commitAllowingStateLoss();
    }
}
