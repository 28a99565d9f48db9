/*
 * Shows how many messages remain and offers a way to recharge. The count travels from showDialog
 * into the fragment arguments and is read back when the dialog is built. Cancel only dismisses,
 * while save opens RechargeMessageActivity and then dismisses. showDialog removes any copy under
 * the "smstips" tag first, so a newer count replaces an older dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.RechargeMessageActivity;

public class SmsTipsDialog extends DialogFragment {
    TextView tv;
    int count;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.sms_tips, null);
        tv=inflate.findViewById(R.id.tv);
        // Only showDialog sets the arguments, so an instance created any other way has no bundle
        // here; the default 0 applies when the bundle lacks the key.
        count=getArguments().getInt("count",0);
        // For example, a count of 12 shows "当前剩余：12条".
        tv.setText("当前剩余："+count+"条");
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsTipsDialog.this.dismiss();
            }
        });
        inflate.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), RechargeMessageActivity.class);
                // The activity is started from the host activity before the dialog is dismissed.
                getActivity().startActivity(intent);
                SmsTipsDialog.this.dismiss();
            }
        });
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Screen width minus 80dp; for example, 1080px at density 3 gives 840px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80,getResources().getDisplayMetrics()));
        window.setAttributes(lp);
        return dialog;
    }

    public static SmsTipsDialog showDialog(FragmentActivity activity,int count){
        SmsTipsDialog dialog = (SmsTipsDialog) activity.getSupportFragmentManager().findFragmentByTag("smstips");
        if (dialog != null&&dialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        dialog = new SmsTipsDialog();
        Bundle bundle=new Bundle();
        bundle.putInt("count",count);
        // Unlike a plain field, the FragmentManager keeps arguments when it recreates the
        // fragment, so the count survives.
        dialog.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialog,"smstips").commitAllowingStateLoss();
        return dialog;
    }
}
