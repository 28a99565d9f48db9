/*
 * Shows a 24-hour time picker that starts at the current time and sends the chosen time to its
 * host. The host is the parent fragment when that fragment implements OnTimeSetListener, and the
 * activity otherwise. Each showFragment helper removes any added "timepick" instance from the
 * activity's or parent fragment's manager, then adds a new one. Cancelling the picker calls the
 * activity's OnDismissListener with a null dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class TimePickFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        if (getParentFragment() != null && getParentFragment() instanceof OnTimeSetListener) {
            return new TimePickerDialog(getContext(), (OnTimeSetListener) getParentFragment(), hour, minute,
                    true);
        }
        // Otherwise the hosting activity must implement OnTimeSetListener, or this cast throws
        // ClassCastException.
        return new TimePickerDialog(getContext(), (OnTimeSetListener) getActivity(), hour, minute,
                true);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel (back press or outside tap) reaches this point, not a time being set. The
        // listener receives null as its dialog argument, so it must not use that argument.
        if (getActivity() != null && getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(null);
        }
    }

    public static void showFragment(FragmentActivity activity) {
        // Removal and add are separate transactions committed with state loss allowed, so both may
        // run after this method returns.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("timepick");
        if (fragment != null && fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        fragment = new TimePickFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "timepick").commitAllowingStateLoss();
    }

    public static void showFragment(Fragment parent) {
        Fragment fragment = parent.getChildFragmentManager().findFragmentByTag("timepick");
        if (fragment != null && fragment.isAdded())
            parent.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        fragment = new TimePickFragment();
        parent.getChildFragmentManager().beginTransaction().add(fragment, "timepick").commitAllowingStateLoss();
    }
}
