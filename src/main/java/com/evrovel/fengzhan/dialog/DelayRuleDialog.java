/*
 * Lets the user pick a delay of 30, 60 or 120 from three radio buttons and hands the value to
 * NotifySettingActivity. showDialog passes the current value as the "time" argument, and
 * onCreateDialog pre-checks the matching button. The first change of selection sends the new value
 * and closes the dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.NotifySettingActivity;

public class DelayRuleDialog extends DialogFragment {
    RadioGroup radioGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.delay_rule, null);
        radioGroup=view.findViewById(R.id.radio);

        // Any other value, including a missing argument read as 0, leaves no button checked.
        int time=getArguments().getInt("time");
        if(time==30){
            radioGroup.check(R.id.time1);
        }else if(time==60){
            radioGroup.check(R.id.time2);
        }else if(time==120){
            radioGroup.check(R.id.time3);
        }
        // The listener is attached after the initial check, so pre-selecting a button does not
        // fire it and close the dialog at once.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When hosted by another activity, the choice is not delivered but the dialog
                // still closes.
                if(getActivity()!=null&&getActivity() instanceof NotifySettingActivity){
                    NotifySettingActivity notifySettingActivity=(NotifySettingActivity)getActivity();
                   // Stays 0 when checkedId matches none of the three buttons; choosing time2, for
                   // example, sends 60.
                   int delayTime=0;
                    if (R.id.time1 == checkedId) {
                        delayTime=30;
                    } else if (R.id.time2 == checkedId) {
                        delayTime=60;
                    }else if(R.id.time3==checkedId){
                        delayTime=120;
                    }
                   notifySettingActivity.setDelayTime(delayTime);
                }
                dismissAllowingStateLoss();
            }
        });

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 60dp; at density 3, 1080 px gives 900 px.
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Replaces any dialog still added under "delayrule" and passes time through the arguments so
     * the pre-selection survives recreation.
     */
    public static DelayRuleDialog showDialog(FragmentActivity fragmentActivity,int time){
        DelayRuleDialog old = (DelayRuleDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("delayrule");
        if (old != null && old.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        DelayRuleDialog fragment = new DelayRuleDialog();
        Bundle bundle=new Bundle();
        bundle.putInt("time",time);
        fragment.setArguments(bundle);
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragment, "delayrule").commitAllowingStateLoss();
        return fragment;
    }
}
