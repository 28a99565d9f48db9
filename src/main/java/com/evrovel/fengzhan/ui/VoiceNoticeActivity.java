/*
 * Shows a screen of sound-notice toggles whose on/off states are saved per user through SPUtils.
 * initData reads the current user name stored under "currentUser", using an empty string when none
 * is stored. It then loads each switch's state from a key made of that name, "sound" and the
 * switch number, defaulting to on. Listeners are attached only after every switch has been set,
 * and from then on onCheckedChanged maps the toggled switch to its key and stores the new value.
 */
package com.evrovel.fengzhan.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.SPUtils;

public class VoiceNoticeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    String currentUser;
    SwitchCompat switch1;
    SwitchCompat switch2;
    SwitchCompat switch3;
    SwitchCompat switch4;
    SwitchCompat switch5;
    SwitchCompat switch7;
    SwitchCompat switch8;
    SwitchCompat switch10;
    SwitchCompat switch11;
    SwitchCompat switch12;
    @Override
    public int getResID() {
        return R.layout.activity_voice_notice;
    }

    @Override
    public void initData() {
        setTitle("声音提醒");
        // With no stored user the prefix is empty, so keys are plain names such as "sound3"; for a
        // user "u1", switch3 reads and writes "u1sound3".
        currentUser= (String) SPUtils.get(this,"currentUser","");
        switch1= (SwitchCompat) findViewById(R.id.switch1);
        // The Boolean cast relies on SPUtils returning the saved Boolean or the default true, so a
        // switch with nothing saved starts checked.
        switch1.setChecked((Boolean) SPUtils.get(this,currentUser + "sound1",true));
        switch2= (SwitchCompat) findViewById(R.id.switch2);
        switch3= (SwitchCompat) findViewById(R.id.switch3);
        switch4= (SwitchCompat) findViewById(R.id.switch4);
        switch5= (SwitchCompat) findViewById(R.id.switch5);

        switch7= (SwitchCompat) findViewById(R.id.switch7);
        switch8= (SwitchCompat) findViewById(R.id.switch8);
        switch10= (SwitchCompat) findViewById(R.id.switch10);
        switch11= (SwitchCompat) findViewById(R.id.switch11);
        switch12= (SwitchCompat) findViewById(R.id.switch12);
        switch2.setChecked((Boolean) SPUtils.get(this,currentUser + "sound2",true));
        switch3.setChecked((Boolean) SPUtils.get(this,currentUser + "sound3",true));
        switch4.setChecked((Boolean) SPUtils.get(this,currentUser + "sound4",true));
        switch5.setChecked((Boolean) SPUtils.get(this,currentUser + "sound5",true));
        switch7.setChecked((Boolean) SPUtils.get(this,currentUser + "sound7",true));
        switch8.setChecked((Boolean) SPUtils.get(this,currentUser + "sound8",true));
        switch10.setChecked((Boolean) SPUtils.get(this,currentUser + "sound10",true));
        switch11.setChecked((Boolean) SPUtils.get(this,currentUser + "sound11",true));
        switch12.setChecked((Boolean) SPUtils.get(this,currentUser + "sound12",true));

        // Listeners are attached only after every setChecked call above, so restoring the saved
        // states does not fire onCheckedChanged and write the same values back.
        switch1.setOnCheckedChangeListener(this);
        switch2.setOnCheckedChangeListener(this);
        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);
        switch5.setOnCheckedChangeListener(this);

        switch7.setOnCheckedChangeListener(this);
        switch8.setOnCheckedChangeListener(this);
        switch10.setOnCheckedChangeListener(this);
        switch11.setOnCheckedChangeListener(this);
        switch12.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean b) {
        if(checkbox==switch1){
            SPUtils.put(this,currentUser + "sound1",b);
        }else if(checkbox==switch2){
            SPUtils.put(this,currentUser + "sound2",b);
        }else if(checkbox==switch3){
            SPUtils.put(this,currentUser + "sound3",b);
        }else if(checkbox==switch4){
            SPUtils.put(this,currentUser + "sound4",b);
        }else if(checkbox==switch5){
            SPUtils.put(this,currentUser + "sound5",b);
        }
        else if(checkbox==switch7){
            SPUtils.put(this,currentUser + "sound7",b);
        }else if(checkbox==switch8){
            SPUtils.put(this,currentUser + "sound8",b);
        }
        else if(checkbox==switch10){
            SPUtils.put(this,currentUser + "sound10",b);
        }else if(checkbox==switch11){
            SPUtils.put(this,currentUser + "sound11",b);
        }
        else if(checkbox==switch12){
            SPUtils.put(this,currentUser + "sound12",b);
        }
    }
}
