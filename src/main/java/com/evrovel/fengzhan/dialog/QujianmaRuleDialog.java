/*
 * Shows a two-choice dialog that sets the pickup-code rule mode. It preselects from the "mode"
 * argument, and any change of selection reports the new mode to a hosting RkSettingActivity and
 * closes at once. Picking is the commit; no separate confirm exists.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.RkSettingActivity;

public class QujianmaRuleDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.qujianma_rule,null);
        radio = view.findViewById(R.id.radio);
        // Mode 0 selects type1; any other value, not just 1, selects type2.
        qujianma_mode = getArguments().getInt("mode");
        // check runs before the listener is attached below, so the preselect doesn't report or
        // dismiss.
        radio.check((qujianma_mode==0)?R.id.type1:R.id.type2);

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(getActivity()!=null&&getActivity() instanceof RkSettingActivity)
                {
                    ((RkSettingActivity)getActivity()).setQujianma_mode((checkedId==R.id.type1)?0:1);
                }
                // Closes after a selection even when the host is not an RkSettingActivity.
                dismissAllowingStateLoss();
            }
        });

        dialog.setContentView(view);

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is screen width minus 60dp, with the same sizing as the payment-type dialog.
        attributes.width=(int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));

        dialog.getWindow().setAttributes(attributes);

        return dialog;
    }

    /**
     * radio and qujianma_mode are both filled in onCreateDialog.
     */
    RadioGroup radio;

    int qujianma_mode;

    /**
     * Removes any added "qujianmarule" fragment and adds a new one with the current mode in its
     * arguments.
     */
    public static QujianmaRuleDialog showDialog(FragmentActivity activity, int qujianma_mode){
        QujianmaRuleDialog fragment = (QujianmaRuleDialog) activity.getSupportFragmentManager().findFragmentByTag("qujianmarule");
        if(fragment!=null&&fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        QujianmaRuleDialog fragment1 = new QujianmaRuleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("mode",qujianma_mode);
        fragment1.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(fragment1,"qujianmarule").commitAllowingStateLoss();
        return fragment1;
    }
}
