/*
 * Builds and shows an update prompt with a VersionInfo's name and notes, and reports the user's
 * choice through OnConfirmListener. A forced update shows only the tv5 button and cannot be
 * cancelled. Otherwise the ll row with confirm and cancel is shown. Every click dismisses the
 * dialog. The dismiss listener calls cancel() unless a confirming tap came first, then drops the
 * listener. So at most one of confirm or cancel is reported per dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.VersionInfo;

public class UpdateTipsDialog implements View.OnClickListener {

    /**
     * Set by a confirming click before dismiss runs, which lets the dismiss listener tell confirm
     * from cancel.
     */
    boolean confirmed = false;

    TextView tv2;
    TextView tv4;
    TextView tv5;

    TextView confirm;
    TextView cancel;
    View ll;

    OnConfirmListener onConfirmListener;

    Context context;

    AlertDialog dialog;

    VersionInfo versionInfo;

    public UpdateTipsDialog(Context context, VersionInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(View v) {
        // tv5 (forced) and confirm (optional) both count as agreeing. The cancel button falls
        // through to dismiss only.
        if (v.getId() == R.id.tv5 || v.getId() == R.id.confirm) {
            confirmed = true;
            if (onConfirmListener != null) {
                onConfirmListener.confirm();
            }
        }
        // init must have run first, since it creates dialog. The dismiss then triggers the
        // listener set up there.
        dialog.dismiss();
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Must be called before any click, because it creates dialog. It shows the dialog itself
     * before returning it.
     */
    public AlertDialog init() {
        View v = LayoutInflater.from(context).inflate(R.layout.updating, null);
        tv2 = v.findViewById(R.id.tv2);
        tv4 = v.findViewById(R.id.tv4);
        tv5 = v.findViewById(R.id.tv5);
        confirm = v.findViewById(R.id.confirm);
        cancel = v.findViewById(R.id.cancel);
        ll = v.findViewById(R.id.ll);
        tv2.setText(versionInfo.getVersionName());
        tv4.setText(versionInfo.getVersionContent());
        tv5.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        if (versionInfo.isForce()) {
            tv5.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        } else {
            tv5.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
        }
        dialog = new AlertDialog.Builder(context).setView(v).create();
        // A forced update ignores back and touches outside.
        dialog.setCancelable(!versionInfo.isForce());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed) {
                    if (onConfirmListener != null) {
                        onConfirmListener.cancel();
                    }
                }
                // Clearing the listener means any later dismiss reports nothing.
                onConfirmListener = null;
            }
        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is the screen minus 30dp; for example, 1080px at density 3.0 gives 990px. These
        // window settings are applied after show().
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30f, context.getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(!versionInfo.isForce());
        // Zero decor padding lets the content fill the full set width against the transparent
        // background.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        return dialog;
    }

    /**
     * Implemented by the caller. confirm() runs on a confirming tap, and cancel() runs when the
     * dialog closes any other way.
     */
    public interface OnConfirmListener {
        void confirm();

        void cancel();
    }
}
