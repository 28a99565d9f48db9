/*
 * Shows the pick_time layout in a DialogFragment pinned near the bottom of the screen, with no
 * click handling of its own. showDialog removes any copy already added under the "select_time" tag
 * before it adds a fresh one, so only one is attached through this path.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class SelectTimeDialog extends DialogFragment{

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.Bottom_Translucent_NoTitle_NoDimEnabled);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.pick_time,null));
        //调整dialog在底部
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // As a fraction of the screen height, 0.01 on a 2400px tall screen is 24px.
        lp.verticalMargin = 0.01f;//调整window与底部的距离
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Screen width minus 16dp; for example, 1080px at density 2.75 gives 1080 - 44 = 1036px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,getResources().getDisplayMetrics()));
        window.setAttributes(lp);
        return dialog;
    }

    public static SelectTimeDialog showDialog(FragmentActivity activity){
        SelectTimeDialog dialog = (SelectTimeDialog) activity.getSupportFragmentManager().findFragmentByTag("select_time");
        if (dialog != null&&dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new SelectTimeDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog,"select_time").commitAllowingStateLoss();
        return dialog;
    }
}
