/*
 * Shows the notification-sending screen: it supplies the send_notify layout through getResID and
 * sets the title in initData.
 */
package com.evrovel.fengzhan.ui;

import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

public class SendNotifyActivity extends BaseActivity {
    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText("发送通知");
    }

    @Override
    public int getResID() {
        return R.layout.send_notify;
    }
}
