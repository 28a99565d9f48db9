/*
 * Shows a fixed-size progress dialog that cannot be cancelled and is updated from outside through
 * changeProgress. showDialog removes any added "updateprogress" instance, adds a new one and
 * returns it so the caller can push progress. changeProgress relies on progressBar, which is
 * assigned only after the committed add has run onCreateDialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class UpdateProgressDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read by changeProgress.
     */
    ProgressBar progressBar;

    public UpdateProgressDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.update_progress, null);
        progressBar = view.findViewById(R.id.pb);
        dialog.setContentView(view);
        // Cancelling is turned off on the dialog and on the fragment, which reapplies its own flag
        // to the dialog. As a result, back presses and outside taps cannot close it.
        dialog.setCancelable(false);
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Height is a fixed 120dp and width is the screen minus 30dp. At density 2.0 on a 720px
        // screen, that gives 240px high by 660px wide.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, getResources().getDisplayMetrics());
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30f, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    public void changeProgress(int prog) {
        // Posting to the view runs setProgress on the UI thread, so callers may invoke this from a
        // background thread.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(prog);
            }
        });

    }

    public static UpdateProgressDialog showDialog(FragmentActivity activity) {
        UpdateProgressDialog d = (UpdateProgressDialog) activity.getSupportFragmentManager().findFragmentByTag("updateprogress");
        if (d != null && d.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(d).commitAllowingStateLoss();
        }
        d = new UpdateProgressDialog();
        activity.getSupportFragmentManager().beginTransaction().add(d, "updateprogress").commitAllowingStateLoss();
        return d;
    }
}
