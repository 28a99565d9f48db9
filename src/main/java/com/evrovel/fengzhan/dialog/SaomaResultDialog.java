/*
 * Shows a fixed layout with one button that closes it; no arguments or listener are involved.
 * showDialog removes any instance still attached under the tag "saomaresult" and adds a fresh one.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class SaomaResultDialog extends DialogFragment {

    public SaomaResultDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.saoma_result_dialog, null);

        View tv5 = view.findViewById(R.id.tv5);
        // The only interaction: the button dismisses, allowing state loss.
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is the screen width less 80dp, the same sizing the other dialogs in this
        // package use.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public static SaomaResultDialog showDialog(FragmentActivity activity) {
        SaomaResultDialog dialog = (SaomaResultDialog) activity.getSupportFragmentManager().findFragmentByTag("saomaresult");
        // Removing an attached instance before adding the new one keeps repeated calls from
        // stacking dialogs.
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new SaomaResultDialog();
        // No arguments are set, so recreating the fragment needs nothing restored.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "saomaresult").commitAllowingStateLoss();
        return dialog;
    }
}
