/*
 * Shows a content-only dialog near the bottom of the screen, built from the ls_select_type layout
 * with no click handling of its own. showDialog removes any instance already added under the
 * "LsSelectTypeDialog" tag and adds a fresh one, committing with state loss allowed.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.utils.DisplayUtils;

public class LsSelectTypeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Bottom_Translucent_NoTitle_NoDimEnabled);
        View content = getActivity().getLayoutInflater().inflate(R.layout.ls_select_type, null);
        dialog.setContentView(content);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // A vertical margin of 0.01 leaves a gap of 1% of the screen height above the bottom edge.
        lp.verticalMargin = 0.01f;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width leaves 20dp in total beside the dialog. For example, 1080px at density 3 gives
        // 1020px.
        lp.width = DisplayUtils.getScreenWidthPixels(getActivity()) - DisplayUtils.dp2px(getActivity(), 20.0F);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Replaces rather than stacks: an instance already added under this tag is removed before the
     * new one is added.
     */
    public static LsSelectTypeDialog showDialog(FragmentActivity activity) {
        LsSelectTypeDialog dialog = (LsSelectTypeDialog) activity.getSupportFragmentManager().findFragmentByTag("LsSelectTypeDialog");
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new LsSelectTypeDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "LsSelectTypeDialog").commitAllowingStateLoss();
        return dialog;
    }
}
