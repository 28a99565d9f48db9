/*
 * Shows three counts (total, success, fail) in a dialog that closes when tv5 is tapped. showDialog
 * packs the counts into the fragment's arguments, removes any added "ykresult" instance and adds
 * the new one. onCreateDialog reads the counts back from the arguments. A recreated fragment
 * therefore shows the same numbers.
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

public class YkResultDialog extends DialogFragment {

    /**
     * Filled from the arguments each time onCreateDialog runs.
     */
    TextView total, success, fail;

    public YkResultDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.yk_result, null);
        total = view.findViewById(R.id.total);
        success = view.findViewById(R.id.success);
        fail = view.findViewById(R.id.fail);
        // Concatenating with "" turns the int into text. A bare int passed to setText would be
        // read as a string resource id.
        total.setText("" + getArguments().getInt("total"));
        success.setText("" + getArguments().getInt("success"));
        fail.setText("" + getArguments().getInt("fail"));
        view.findViewById(R.id.tv5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen minus 80dp. For example, 720px at density 2.0 gives 720 - 160 =
        // 560px.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80f, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Returns the fragment immediately, before the commit executes, so its dialog and views do not
     * exist yet.
     */
    public static YkResultDialog showDialog(FragmentActivity activity, int total, int success, int fail) {
        YkResultDialog d = (YkResultDialog) activity.getSupportFragmentManager().findFragmentByTag("ykresult");
        if (d != null && d.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(d).commitAllowingStateLoss();
        }
        d = new YkResultDialog();
        Bundle b = new Bundle();
        b.putInt("total", total);
        b.putInt("success", success);
        b.putInt("fail", fail);
        d.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().add(d, "ykresult").commitAllowingStateLoss();
        return d;
    }
}
