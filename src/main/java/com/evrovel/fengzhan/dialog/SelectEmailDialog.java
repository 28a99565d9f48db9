/*
 * Shows a dialog pinned to the bottom of the screen where the user types a receiving email
 * address, or fills it from the saved "usual_email" preference, and hands a valid address to an
 * OnConfirmListener. showDialog replaces any instance already added under the same tag and returns
 * the new one, on which addListener is then called. The listener is read only when confirm is
 * tapped, so attaching it after showDialog returns is still in time. Confirm closes the dialog
 * only after a successful handoff, while cancel always closes it.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.utils.DisplayUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;

public class SelectEmailDialog extends DialogFragment {
    /**
     * This is a plain field and is not stored in the fragment arguments, so an instance that the
     * FragmentManager recreates has no listener and confirm then does nothing.
     */
    private OnConfirmListener mListener;

    public void addListener(OnConfirmListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.Bottom_Translucent_NoTitle_NoDimEnabled);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.select_email, null);
        dialog.setContentView(inflate);

        EditText receive_email=inflate.findViewById(R.id.receive_email);
        TextView usual_email=inflate.findViewById(R.id.usual_email);
        TextView set_email=inflate.findViewById(R.id.set_email);
        TextView cancel=inflate.findViewById(R.id.cancel);
        TextView confirm=inflate.findViewById(R.id.confirm);

        // The preference is read once each time the dialog is created, with "" as the default; an
        // empty value leaves the layout's own text in usual_email.
        String usualEmail= (String) SPUtils.get(getActivity(),"usual_email","");
        if (!TextUtils.isEmpty(usualEmail)){
            usual_email.setText(usualEmail);
        }

        set_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the value captured when the dialog was created, so a preference changed
               // while the dialog is open is not picked up.
               if (!TextUtils.isEmpty(usualEmail)){
                   receive_email.setText(usualEmail);
               }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectEmailDialog.this.dismissAllowingStateLoss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=receive_email.getText().toString();
                // Both conditions must hold: an address that fails PhoneNumberUtil.isEmail, or a
                // missing listener, leaves the dialog open with no feedback.
                if (PhoneNumberUtil.isEmail(email)&&mListener!=null){
                    mListener.onConfirm(email);
                    SelectEmailDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        //调整dialog在底部
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // verticalMargin is a fraction of the screen height, so on a 2400px tall screen the gap is
        // 24px.
        lp.verticalMargin = 0.01f;//调整window与底部的距离
        // Takes 20dp off the width in total; for example, a 1080px-wide screen at density 3 gives
        // 1080 - 60 = 1020px.
        lp.width = DisplayUtils.getScreenWidthPixels(getActivity()) - DisplayUtils.dp2px(getActivity(),20.0f);
        window.setAttributes(lp);
        return dialog;
    }

    public static SelectEmailDialog showDialog(FragmentActivity activity){
        // Looking the dialog up by tag keeps a second call from stacking two copies;
        // commitAllowingStateLoss lets the change go through even after the activity has saved its
        // state.
        SelectEmailDialog dialog = (SelectEmailDialog) activity.getSupportFragmentManager().findFragmentByTag("SelectEmailDialog");
        if (dialog != null&&dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new SelectEmailDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog,"SelectEmailDialog").commitAllowingStateLoss();
        return dialog;
    }

    public interface OnConfirmListener{
        public void onConfirm(String email);
    }
}
