/*
 * Entry screen that routes without showing a layout of its own. It goes to LoginActivity when no
 * "currentUser" is stored and to MainActivity otherwise, finishing itself either way.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.SPUtils;

public class SplashActivity extends BaseActivity {

    @Override
    public void initData() {
        //已有实例被带到前台时，直接结束，避免重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (TextUtils.isEmpty((String) SPUtils.get(this,"currentUser",""))) {
            gotoLogin();
        } else {
            gotoMain();
        }
    }

    public void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public int getResID() {
        return 0;
    }


}
