/*
 * Shows a summary of total, success and failure counts that arrive as fragment arguments, plus one
 * view that closes it. showDialog stores the three ints in a Bundle before adding the fragment,
 * and onCreateDialog reads them back, so the numbers also survive when the fragment is recreated.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class CkResultDialog extends DialogFragment {

    TextView total,success,fail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view =getActivity().getLayoutInflater().inflate(R.layout.ck_result, null);

        total=view.findViewById(R.id.total);
        success=view.findViewById(R.id.success);
        fail=view.findViewById(R.id.fail);

        // getInt returns 0 for a missing key; concatenating with "" turns each int into its
        // decimal text.
        total.setText(getArguments().getInt("total")+"");
        success.setText(getArguments().getInt("success")+"");
        fail.setText(getArguments().getInt("fail")+"");

        // Tapping this view is the only way the layout closes the dialog.
        View tv5=view.findViewById(R.id.tv5);
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view );
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 80dp; for example 1080 px at density 3 gives 1080 - 240
        // = 840 px.
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80,getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;

    }

    /**
     * Replaces any dialog still added under "ckresult". size becomes the total and failt becomes
     * the failure count.
     */
    public static CkResultDialog showDialog(FragmentActivity fragmentActivity,int size,int success,int failt){
        CkResultDialog fragment = (CkResultDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("ckresult");
        if (fragment != null && fragment.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        CkResultDialog dialog = new CkResultDialog();
        Bundle bundle=new Bundle();
        bundle.putInt("total", size);
        bundle.putInt("success", success);
        bundle.putInt("fail", failt);

        dialog.setArguments(bundle);

        fragmentActivity.getSupportFragmentManager().beginTransaction().add(dialog, "ckresult").commitAllowingStateLoss();
        return dialog;
    }

}
