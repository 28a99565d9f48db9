/*
 * Shows the send_rule layout as a dialog 60dp narrower than the screen, with default gravity and
 * no click handling in this class. showDialog removes any copy already added under the "sendrule"
 * tag, then adds a new instance and returns it.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class SendRuleDialog extends DialogFragment {



    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.send_rule,null));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // For example, 1080px at density 3 gives 1080 - 180 = 900px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        window.setAttributes(lp);
        return dialog;
    }

    public static SendRuleDialog showDialog(FragmentActivity activity){
        SendRuleDialog dialog = (SendRuleDialog) activity.getSupportFragmentManager().findFragmentByTag("sendrule");
        if (dialog != null&&dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new SendRuleDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog,"sendrule").commitAllowingStateLoss();
        return dialog;
    }
}
