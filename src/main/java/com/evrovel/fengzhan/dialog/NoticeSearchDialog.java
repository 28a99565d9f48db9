/*
 * Shows a full-width notice dialog 50dp below the top of the screen, built from the
 * notify_search_dialog layout. Its cancel and save buttons both just dismiss it, so it carries no
 * result back to the caller. showDialog removes any instance already added under the
 * "noticesearch" tag and then adds a new one. Both transactions are committed with state loss
 * allowed, so they can run after the activity has saved its state.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class NoticeSearchDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View content = getActivity().getLayoutInflater().inflate(R.layout.notify_search_dialog, null);
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Save does the same as cancel here: it only dismisses the dialog.
        content.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(content);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());//下移50dp
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Repeated calls replace the current dialog: a copy already added under this tag is removed
     * first, then a new instance is added.
     */
    public static NoticeSearchDialog showDialog(FragmentActivity activity) {
        NoticeSearchDialog dialog = (NoticeSearchDialog) activity.getSupportFragmentManager().findFragmentByTag("noticesearch");
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new NoticeSearchDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "noticesearch").commitAllowingStateLoss();
        return dialog;
    }
}
