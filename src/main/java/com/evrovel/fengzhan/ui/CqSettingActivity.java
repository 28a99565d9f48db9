/*
 * Shows the cq_setting layout under the title "催取设置", with overrideAnimation turned off.
 */
package com.evrovel.fengzhan.ui;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

public class CqSettingActivity extends BaseActivity {
    @Override
    public int getResID() {
        return R.layout.cq_setting;
    }

    @Override
    public void initData() {
        overrideAnimation=false;
        setTitle("催取设置");
    }
}
