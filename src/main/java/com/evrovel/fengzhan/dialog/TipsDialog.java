/*
 * Shows a message dialog whose text comes from the "data" argument and which closes when tv5 is
 * tapped. showDialog is the entry point. It removes any added "tips" instance, builds the argument
 * bundle, adds the new fragment and returns it. onCreateDialog reads that bundle, so it needs
 * arguments to have been set.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class TipsDialog extends DialogFragment {

    /**
     * Holds the message view and is reassigned each time onCreateDialog runs.
     */
    TextView tv;

    public TipsDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.tips, null);
        tv = view.findViewById(R.id.tv);
        // A missing "data" key gives null, which TextView shows as empty text.
        tv.setText(getArguments().getString("data"));
        view.findViewById(R.id.tv5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant keeps a tap after onSaveInstanceState from throwing.
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 80dp. For example, a 1080px screen at density 3.0 gives
        // 1080 - 240 = 840px, a 40dp margin on each side.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80f, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }


    public static TipsDialog showDialog(FragmentActivity activity, String s) {
        TipsDialog dialog2 = (TipsDialog) activity.getSupportFragmentManager().findFragmentByTag("tips");
        if (dialog2 != null && dialog2.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog2).commitAllowingStateLoss();
        }
        dialog2 = new TipsDialog();
        Bundle b = new Bundle();
        b.putString("data", s);
        dialog2.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().add(dialog2, "tips").commitAllowingStateLoss();
        return dialog2;
    }
}
