/*
 * Shows a bottom sheet with one input field, labelled according to a per-user mode stored in
 * SPUtils. On save it closes the keyboard and rejects empty input with a toast, leaving the sheet
 * open. Otherwise it passes the text to the host's editQujianma when the host is a PlrkActivity,
 * then dismisses. showDialog replaces any earlier instance under the "editqujianma" tag.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.PlrkActivity;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

public class EditQujianmaDialog extends DialogFragment {
    EditText huojiahao;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Bottom_Translucent_NoTitle_NoDimEnabled);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.edit_qujianma, null);
        // The mode key is the current user name plus "qujianma_mode", so each user keeps a
        // separate setting; an empty user name reads the bare key.
        String currentUser = (String) SPUtils.get(getContext(), "currentUser", "");
        TextView tv = inflate.findViewById(R.id.tv);
        huojiahao = inflate.findViewById(R.id.huojiahao);
        int qujianma_mode = ((Integer) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0)).intValue();
        // Mode 0, which is also the default when nothing is stored, picks the first label; any
        // other value picks the second.
        if (qujianma_mode == 0) {
            tv.setText("运单尾号");
        } else {
            tv.setText("手机尾号");
        }
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditQujianmaDialog.this.dismissAllowingStateLoss();
            }
        });
        inflate.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyBoardUtils.closeKeybord(huojiahao);

                if (TextUtils.isEmpty(huojiahao.getText())) {
                    ToastUtil.getInstance().showCenter("货架号不能未空");
                    return;
                }
                // A host of any other type gets no callback, but the sheet still dismisses.
                if (getActivity() != null && getActivity() instanceof PlrkActivity) {
                    ((PlrkActivity) getActivity()).editQujianma(huojiahao.getText().toString());
                }
                EditQujianmaDialog.this.dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(inflate);

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The vertical margin is a fraction of the screen height and lifts the sheet off the
        // bottom edge; for example, 0.01 of a 2000px-tall screen is 20px.
        lp.verticalMargin = 0.01f;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /**
     * Removes an added instance under the same tag before adding a fresh one. Both commits allow
     * state loss and run after this method returns.
     */
    public static EditQujianmaDialog showDialog(FragmentActivity fragmentActivity) {
        EditQujianmaDialog deleteDialog = (EditQujianmaDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("editqujianma");
        if (deleteDialog != null && deleteDialog.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(deleteDialog).commitAllowingStateLoss();
        }
        deleteDialog = new EditQujianmaDialog();
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(deleteDialog, "editqujianma").commitAllowingStateLoss();
        return deleteDialog;
    }
}
