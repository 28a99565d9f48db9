/*
 * Displays the activity_i_d_card layout and sets its title view to "档案信息".
 */
package com.evrovel.fengzhan.ui;

import android.view.View;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

public class IDCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;

    @Override
    public int getResID() {
        return R.layout.activity_i_d_card;
    }

    @Override
    public void initData() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("档案信息");
    }

    @Override
    public void onClick(View v) {
    }

}
