/*
 * Login screen bound by data binding to a LoginViewModel that holds the mode, phone and account;
 * these three are restored from SPUtils on creation and written back in onPause. A non-null
 * UserInfo result stores the user, opens MainActivity and finishes with result code 200.
 * isInProgress blocks repeat login taps and swallows every touch until a failed login clears it
 * one second later. Requesting a code first passes CheckDialogFragment, then a Handler counts the
 * code button down from 30, one message per second.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.UserInfo;
import com.evrovel.fengzhan.databinding.LoginBinding;
import com.evrovel.fengzhan.fragment.CheckDialogFragment;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.LoginViewModel;
import com.google.gson.Gson;

public class LoginActivity extends BaseActivity {

    private LoginBinding binding;
    private LoginViewModel viewModel;

    private boolean isInProgress;

    /**
     * Each message carries the code TextView. While the view model's time is positive, the handler
     * shows the remaining seconds, decrements the time and reposts itself after 1000ms. At 0 it
     * restores the label and re-enables the view, so starting at 30 shows 30 down to 1 before the
     * reset.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            TextView msgCodeTV = (TextView) msg.obj;
            if(viewModel.getTime() > 0){
                msgCodeTV.setText("获取验证码("+ viewModel.getTime() + ")");
                viewModel.setTime(viewModel.getTime() - 1);
                Message message = Message.obtain();
                message.obj = msgCodeTV;
                handler.sendMessageDelayed(message, 1000);
            }else {
                msgCodeTV.setText("获取验证码");
                msgCodeTV.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 内容延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        binding = DataBindingUtil.setContentView(this, R.layout.login);
        // The view model is created with new rather than a ViewModelProvider, so a recreated
        // activity gets a fresh instance that is seeded again from the stored values below.
        viewModel = new LoginViewModel();

        binding.version.setText(Build.MODEL + "-1.1.13.2(Android " + Build.VERSION.RELEASE + ")");
        binding.sn.setText(DeviceUtil.getSunmiSn());
        // 获取保存的数据
        int mode = (int) SPUtils.get(this, "loginmode", 0);
        String phone = (String) SPUtils.get(this, "loginphone", "");
        String account = (String) SPUtils.get(this, "loginaccount", "");

        // These values are set before setViewmodel so that the first binding pass already shows
        // the restored fields.
        viewModel.setMode(mode);
        viewModel.setPhone(phone);
        viewModel.setAccount(account);

        binding.setViewmodel(viewModel);

        viewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // The loading indicator is cleared whether the login succeeded or failed.
                viewModel.setShowLoading(false);
                if(userInfo != null){
                    Gson gson = new Gson();
                    // The "currentUser" value is later read back as a key prefix, for example by
                    // ModelActivity for currentUser + "notifymodel".
                    SPUtils.put(LoginActivity.this, "currentUser", userInfo.getEmpId());
                    SPUtils.put(LoginActivity.this, "userinfo", gson.toJson(userInfo));
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    setResult(200);
                    finish();
                }else{
                    // Only failure clears isInProgress, after a one-second delay, which keeps
                    // touches blocked briefly. Success finishes the activity instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isInProgress = false;
                        }
                    }, 1000);
                }
            }
        });

        viewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Empty or null messages are ignored, so clearing the error LiveData shows no
                // toast.
                if(TextUtils.isEmpty(s)){
                    return;
                }
                ToastUtil.getInstance().showCenter(s);
            }
        });

        viewModel.getCodeSuccess().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if(success){
                    // Setting 30 and then sending a message immediately makes the first tick
                    // display 30 at once.
                    viewModel.setTime(30);
                    Message message = Message.obtain();
                    message.obj = findViewById(R.id.textView4);
                    handler.sendMessage(message);
                }else{
                    // If the request fails, the button that getCode disabled is enabled again so
                    // the user can retry.
                    findViewById(R.id.textView4).setEnabled(true);
                }
            }
        });

        requestFocus(binding.phone);

    }

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initData() {

    }

    public void login (View view){
        // This prevents a second login call while one is still pending.
        if(isInProgress){
            return;
        }
        isInProgress = true;
        viewModel.login();
    }

    public void changeMode(View view){
        // Switching to mode 1 copies a non-empty phone into the account field, so the user does
        // not retype it.
        if(view.getId() == R.id.passlogin){
            // 把phone 保存到account
            if(!TextUtils.isEmpty(viewModel.getPhone())){
                viewModel.setAccount(viewModel.getPhone());
            }
            viewModel.setMode(1);
            requestFocus(binding.account);
        }else if(view.getId() == R.id.signlogin){
            // 如果account是手机号，那么设置为phone
            if(!TextUtils.isEmpty(viewModel.getAccount()) && PhoneNumberUtil.isPhoneWithoutToast(viewModel.getAccount())){
                viewModel.setPhone(viewModel.getAccount());
            }
            viewModel.setMode(0);
            requestFocus(binding.phone);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause keeps the last entered mode, phone and account for the next launch,
        // even if the process is killed later.
        SPUtils.put(this, "loginmode", viewModel.getMode());
        SPUtils.put(this, "loginphone", viewModel.getPhone());
        SPUtils.put(this, "loginaccount", viewModel.getAccount());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isInProgress){
            // Returning true consumes every touch, so nothing in the window reacts while a login
            // is in flight.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops pending countdown messages and the delayed isInProgress reset, so neither
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void requestFocus(View view){
        // A 20ms post lets the view be laid out first. The lifecycle check skips focusing once the
        // activity is DESTROYED, because isAtLeast(CREATED) is false then.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
                    view.requestFocus();
                }
            }
        }, 20);
    }

    public void getCode(View view){
        // No code is requested unless the phone number passes PhoneNumberUtil.isPhone.
        if(!PhoneNumberUtil.isPhone(viewModel.getPhone())){
            return;
        }

        CheckDialogFragment.showFragment(this, new CheckDialogFragment.CheckListener() {
            @Override
            public void onSuccess() {
                // The button is disabled only after the check dialog succeeds. It is re-enabled
                // either at the end of the countdown or by the failure branch of the codeSuccess
                // observer.
                view.setEnabled(false);
                viewModel.getCode();
            }
        });
    }
}
