/*
 * Screen that sets its title and supplies its layout id to BaseActivity through getResID, with no
 * other behavior.
 */
package com.evrovel.fengzhan.ui;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

public class ReceiveCodeAndPrintSettingActivity extends BaseActivity {

    @Override
    public void initData() {
        setTitle("取件码和打印设置");
    }

    @Override
    public int getResID() {
        return R.layout.activity_receive_code_and_print_setting;
    }
}
