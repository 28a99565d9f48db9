/*
 * Settings screen that shows the store name stored under "storeName", or an empty string if none.
 * Five rows are wired to one click handler: four open the store, employee, password and phone
 * screens, and the fifth logs out.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.ActivityManger;
import com.evrovel.fengzhan.utils.SPUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_store_manager;
    private LinearLayout ll_employee_manager;
    private LinearLayout ll_reset_pass;
    private LinearLayout ll_update_phone;
    private LinearLayout ll_login_out;

    private TextView storeName;


    @Override
    public void initData() {

        setTitle("设置");

        ll_store_manager = findViewById(R.id.ll_store_manager);
        ll_employee_manager = findViewById(R.id.ll_employee_manager);
        ll_reset_pass = findViewById(R.id.ll_reset_pass);
        ll_update_phone = findViewById(R.id.ll_update_phone);
        ll_login_out = findViewById(R.id.ll_login_out);
        storeName = findViewById(R.id.current_store_name);
        storeName.setText(SPUtils.get(this, "storeName","").toString());

        ll_store_manager.setOnClickListener(this);
        ll_employee_manager.setOnClickListener(this);
        ll_reset_pass.setOnClickListener(this);
        ll_update_phone.setOnClickListener(this);
        ll_login_out.setOnClickListener(this);

    }




    @Override
    public int getResID() {
        return R.layout.activity_account_manager;
    }

    @Override
    public void onClick(View view) {
        if (view == ll_store_manager){
            startActivity(StoreManagerActivity.class, false);
        } else if (view == ll_employee_manager){
            startActivity(EmployeeManagerActivity.class, false);
        } else if (view == ll_reset_pass){
            startActivity(ResetPassActivity.class, false);
        } else if (view == ll_update_phone){
            startActivity(ChangePhoneActivity.class, false);
        }else if (view == ll_login_out){
            // Logout removes the stored token, user info and current user. Because SplashActivity
            // checks "currentUser", a later launch goes to login. It then broadcasts the local
            // "com.evrovel.stopcustomer" intent, finishes every activity tracked by
            // ActivityManger, and opens LoginActivity.
            SPUtils.remove(this,"token");
            SPUtils.remove(this,"userinfo");
            SPUtils.remove(this,"currentUser");
            Intent intent = new Intent("com.evrovel.stopcustomer");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ActivityManger.finishAll();
            startActivity(LoginActivity.class,false);

        }
    }
}
