/*
 * Shows three counts (total, success, fail) that are passed in through the arguments bundle, with
 * a single button that closes the dialog. showDialog removes any instance still attached under the
 * tag "rkresult", creates a new one with the three ints, and adds it. onCreateDialog reads those
 * ints back, so it depends on showDialog having set the arguments.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class RkResultDialog extends DialogFragment {

    /**
     * These views are looked up again each time onCreateDialog runs.
     */
    TextView total;
    TextView success;
    TextView fail;

    public RkResultDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.rk_result, null);
        total = view.findViewById(R.id.total);
        success = view.findViewById(R.id.success);
        fail = view.findViewById(R.id.fail);
        // The empty-string concatenation turns each int into text; a key missing from the bundle
        // reads as 0.
        total.setText("" + getArguments().getInt("total"));
        success.setText("" + getArguments().getInt("success"));
        fail.setText("" + getArguments().getInt("fail"));
        View tv5 = view.findViewById(R.id.tv5);
        // Closing skips any state-loss check, matching the commits in showDialog.
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is the screen width minus 80dp; at density 2 on a 720px screen that is 720 -
        // 160 = 560px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public static RkResultDialog showDialog(FragmentActivity activity, int total, int success, int fail) {
        RkResultDialog dialog = (RkResultDialog) activity.getSupportFragmentManager().findFragmentByTag("rkresult");
        // A previous dialog still attached under the same tag is removed first, so a new result
        // replaces the old one.
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new RkResultDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("total", total);
        bundle.putInt("success", success);
        bundle.putInt("fail", fail);
        dialog.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "rkresult").commitAllowingStateLoss();
        return dialog;
    }
}
