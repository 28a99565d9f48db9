/*
 * Activity with layout id 0 and an initData that sets nothing up.
 */
package com.evrovel.fengzhan.ui;

import com.evrovel.fengzhan.base.BaseActivity;

public class ErrorStockActivity extends BaseActivity {

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initData() {

    }
}
