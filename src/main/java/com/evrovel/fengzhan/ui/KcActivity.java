/*
 * Hosts one KcFragment2 in R.id.content, passing the intent's "type" extra (default 0) as the
 * fragment's "position" argument, and hands each scanned string to that fragment after the base
 * class has handled it.
 */
package com.evrovel.fengzhan.ui;

import android.os.Bundle;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.fragment.KcFragment2;

public class KcActivity extends BaseActivity {

    KcFragment2 kcFragment2;

    @Override
    public void initData() {
        kcFragment2 = new KcFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("position", getIntent().getIntExtra("type", 0));
        kcFragment2.setArguments(bundle);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content, kcFragment2, "kc")
                .commitAllowingStateLoss();
    }

    @Override
    public void handleScanData(String data) {
        super.handleScanData(data);
        // kcFragment2 is only assigned in initData, so scan data reaching this method before
        // initData has run would hit a null field.
        kcFragment2.handleScanData(data);
    }

    @Override
    public int getResID() {
        return R.layout.kc_activity;
    }
}
