/*
 * Only inflates the edit_qujianma layout through BaseActivity; initData binds no views and wires
 * no listeners.
 */
package com.evrovel.fengzhan.ui;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

public class EditQujianmaActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.edit_qujianma;
    }

    @Override
    public void initData() {

    }
}
