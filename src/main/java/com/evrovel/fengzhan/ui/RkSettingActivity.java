/*
 * Edits per-user receiving settings kept in shared preferences, each key prefixed with the current
 * user name so users keep separate values. initData loads the values into three switches, a
 * warning-count field and a pickup-code rule label. onPause writes them back each time the screen
 * is left, including when it opens the print or notify settings. The rule is changed through
 * QujianmaRuleDialog, which is given the current mode; setQujianma_mode updates the field and
 * label, and the value is stored at the next pause.
 */
package com.evrovel.fengzhan.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.dialog.QujianmaRuleDialog;
import com.evrovel.fengzhan.utils.SPUtils;

public class RkSettingActivity extends BaseActivity {
    Switch aSwitch2;
    Switch aSwitch3;
    Switch aSwitch4;
    TextView qujianma_rule;
    EditText warnnum;
    TextView save;

    int qujianma_mode;
    int print_open;
    int phone_open;
    int company_open;
    int confirm_open;
    int warn_num;
    String currentUser;

    @Override
    public int getResID() {
        return R.layout.rk_setting;
    }

    @Override
    public void initData() {
        overrideAnimation = false;
        qujianma_rule = findViewById(R.id.qujianma_rule);
        save = findViewById(R.id.save);
        // Every key below is prefixed with this name.
        currentUser = (String) SPUtils.get(getContext(), "currentUser", "");
        // The int casts rely on these keys being stored as ints, which save does.
        qujianma_mode = (int) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0);
        print_open = (int) SPUtils.get(getContext(), currentUser + "print_open", 0);
        warnnum = findViewById(R.id.warnnum);
        // Defaults: phone and company switches on (1), confirmation off (0), warning count 1000.
        phone_open = (int) SPUtils.get(getContext(), currentUser + "phone_open", 1);
        company_open = (int) SPUtils.get(getContext(), currentUser + "company_open", 1);
        confirm_open = (int) SPUtils.get(getContext(), currentUser + "confirm_open", 0);
        warn_num = (int) SPUtils.get(getContext(), currentUser + "warn_num", 1000);
        warnnum.setText(warn_num + "");
        // Mode 0 shows "shelf number + waybill tail", and any other value shows "shelf number +
        // phone tail".
        qujianma_rule.setText(qujianma_mode == 0 ? "货架号+运单尾号" : "货架号+手机尾号");


        aSwitch2 = findViewById(R.id.switch2);
        aSwitch3 = findViewById(R.id.switch3);
        aSwitch4 = findViewById(R.id.switch4);
        aSwitch2.setChecked(phone_open == 1);
        aSwitch3.setChecked(company_open == 1);
        aSwitch4.setChecked(confirm_open == 1);
    }

    public void gotoPrintSetting2(View view) {
        startActivity(new Intent(this, PrintSettingActivity2.class));
    }

    public void gotoNotifySetting(View view) {
        startActivity(new Intent(this, NotifySettingActivity.class));
    }

    public void save() {
        SPUtils.put(getContext(), currentUser + "qujianma_mode", qujianma_mode);
        SPUtils.put(getContext(), currentUser + "phone_open", aSwitch2.isChecked() ? 1 : 0);
        SPUtils.put(getContext(), currentUser + "company_open", aSwitch3.isChecked() ? 1 : 0);
        SPUtils.put(getContext(), currentUser + "confirm_open", aSwitch4.isChecked() ? 1 : 0);
        // Both an empty field and "0" store 1000; "250" stores 250.
        if (TextUtils.isEmpty(warnnum.getText().toString())) {
            SPUtils.put(getContext(), currentUser + "warn_num", 1000);
        } else {
            if (Integer.valueOf(warnnum.getText().toString()) == 0) {
                SPUtils.put(getContext(), currentUser + "warn_num", 1000);
            } else {
                SPUtils.put(getContext(), currentUser + "warn_num", Integer.valueOf(warnnum.getText().toString()));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause persists the switches and rule without a separate save action.
        save();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void changeRule(View view) {
        // The current mode is passed so the dialog can show it; the chosen mode comes back through
        // setQujianma_mode.
        QujianmaRuleDialog.showDialog(this, qujianma_mode);
    }

    public void setQujianma_mode(int qujianma_mode) {
        // Changes only memory and the label until the next onPause.
        this.qujianma_mode = qujianma_mode;
        qujianma_rule.setText(qujianma_mode == 0 ? "货架号+运单尾号" : "货架号+手机尾号");
    }
}
