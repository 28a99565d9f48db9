/*
 * Asks whether a scanned parcel should be stored, showing a message built from the "content"
 * argument with that value and its brackets in red. The confirm and cancel buttons each call the
 * matching method of an optional ConfirmListener and then close the dialog. showDialog removes any
 * attached instance under the tag "rkerror", builds a new one with the content in its arguments,
 * and adds it.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class RkErrorDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Held only in this field, not in the arguments bundle, so it exists only on the instance it
     * was set on; set it on the object that showDialog returns.
     */
    ConfirmListener confirmListener;

    public RkErrorDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.rk_error, null);
        TextView textView24 = view.findViewById(R.id.textView24);
        // The else branch calls length() on this value, so callers must pass a non-null content.
        String station_name = getArguments().getString("content");
        TextView cancel = view.findViewById(R.id.cancel);

        // Either of these two fixed values gets a message saying no SMS notice is possible. Any
        // other value is shown as the store the recipient asked for, and the cancel button is
        // relabelled.
        if (TextUtils.equals(station_name, "菜鸟隐私单") || TextUtils.equals(station_name, "固话运单")) {
            textView24.setText("当前包裹【" + station_name + "】，无法短信通知，是否录入到待入库，稍后打电话通知。");
            String content = textView24.getText().toString();
            SpannableString ss = new SpannableString(content);
            // The text before the bracket is 4 characters long, so the span runs from the opening
            // bracket at index 4 to just past the closing bracket; a 5-character value gives 4 to
            // 11, colouring 7 characters.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6060")), 4, station_name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView24.setText(ss);
        } else {
            cancel.setText("放入待入库");
            textView24.setText("当前包裹收件客户要求门店【" + station_name + "】，请确认是否入库。");
            String content = textView24.getText().toString();
            SpannableString ss = new SpannableString(content);
            // Same bracket rule with a 12-character prefix: the opening bracket is at 12, the
            // value starts at 13, and the closing bracket is at 13 + length, so the exclusive end
            // is length + 14.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6060")), 12, station_name.length() + 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView24.setText(ss);
        }


        View save = view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dismiss; with no listener set, a tap only closes
                // the dialog.
                if (confirmListener != null) confirmListener.onConfirm();
                dismissAllowingStateLoss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) confirmListener.onCancel();
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 80dp narrower than the screen; at density 3 on a 1080px-wide screen that
        // is 1080 - 240 = 840px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public static RkErrorDialog showDialog(FragmentActivity activity, String content) {
        // An earlier dialog still attached under this tag is removed before the new one is added,
        // so repeated calls replace it rather than stack.
        RkErrorDialog dialog = (RkErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("rkerror");
        if (dialog != null && dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new RkErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        // Both commits allow state loss, so they still go through after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "rkerror").commitAllowingStateLoss();
        return dialog;
    }
}
