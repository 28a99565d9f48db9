/*
 * Shows a centered tips dialog carrying one text value, the "danhao" argument, which its save
 * button copies to the clipboard. showDialog is the entry point: it replaces any dialog already
 * added under the "errorsmstips" tag and stores the value in the fragment's arguments.
 * onCreateDialog reads the value back when the dialog is built. Both buttons dismiss with state
 * loss allowed.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.utils.ToastUtil;

public class ErrorSmsTipsDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View content = getActivity().getLayoutInflater().inflate(R.layout.error_sms_tips, null);
        // Arguments must exist, which showDialog ensures. A missing key falls back to an empty
        // string, which would then be what gets copied.
        final String danhao = getArguments().getString("danhao", "");
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        content.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses a null label, so the clip carries only the plain text.
                ClipData mClipData = ClipData.newPlainText(null, danhao);
                cm.setPrimaryClip(mClipData);
                ToastUtil.getInstance().showCenter("复制成功");
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(content);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 80dp. For example, 1080px at density 3 gives 1080 - 240
        // = 840px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Any dialog already added under the same tag is removed first, so repeated calls replace the
     * shown one instead of stacking. Both commits are allowed after the activity has saved its
     * state, at the cost of the change not surviving a restore.
     */
    public static ErrorSmsTipsDialog showDialog(FragmentActivity activity, String danhao) {
        ErrorSmsTipsDialog dialog = (ErrorSmsTipsDialog) activity.getSupportFragmentManager().findFragmentByTag("errorsmstips");
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new ErrorSmsTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("danhao", danhao);
        dialog.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "errorsmstips").commitAllowingStateLoss();
        return dialog;
    }
}
