/*
 * Lets the user change the account phone number. The user requests a verification code for the new
 * number, then submits the number and code with the stored token through ChangePhoneViewModel. A
 * valid number starts a countdown on the get-code label through TimeUtils, which is cancelled when
 * the screen is destroyed. Results come back through the view model's LiveData: a successful code
 * request and a successful change both show toasts, the change also closes the screen, and any
 * error text is shown as a toast.
 */
package com.evrovel.fengzhan.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.TimeUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.ChangePhoneViewModel;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneNumber;
    private EditText verifyCode;
    private TextView getCode;
    private Button changePhone;
    private ChangePhoneViewModel viewModel;
    /**
     * Holds the countdown of the latest code request so onDestroy can cancel it.
     */
    private TimeUtils timeUtils;

    @Override
    public void initData() {
        setTitle("修改手机号");
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ChangePhoneViewModel.class);

        phoneNumber = findViewById(R.id.phoneNumber);
        verifyCode = findViewById(R.id.verifyCode);
        getCode = findViewById(R.id.getCode);
        changePhone = findViewById(R.id.changePhone);
        // Stays disabled until the text watcher sees a 6-character code.
        changePhone.setEnabled(false);
        getCode.setOnClickListener(this);
        changePhone.setOnClickListener(this);

        // Focus and keyboard go to the phone field so the user can type straight away.
        phoneNumber.requestFocus();
        KeyBoardUtils.openKeybord(phoneNumber, this);

        initLiveData();

        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "12345" keeps the button disabled, "123456" enables it, and a
                // seventh character disables it again.
                if (s.length() == 6) {
                    changePhone.setEnabled(true);
                } else {
                    changePhone.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void initLiveData() {
        viewModel.codeResult.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object result) {
                if ("success".equals(result.toString())) {
                    ToastUtil.getInstance().showCenter("发送验证码成功");
                }
            }
        });
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object result) {
                if ("success".equals(result.toString())) {
                    ToastUtil.getInstance().showCenter("修改手机号成功");
                    finish();
                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == getCode) {
            String s = phoneNumber.getText().toString().trim();
            boolean phone = PhoneNumberUtil.isPhone(s);
            // The request and countdown start only for a number that passes
            // PhoneNumberUtil.isPhone; otherwise nothing is sent.
            if (phone) {
                viewModel.getCode(s);
                timeUtils = new TimeUtils(getCode);
                timeUtils.RunTimer();
            }
        } else if (v == changePhone) {
            String phone = phoneNumber.getText().toString().trim();
            String code = verifyCode.getText().toString().trim();
            // Accepts a code of 4 or 6 characters, though the watcher enables the button only at
            // 6.
            if (code.length() != 6 && code.length() != 4) {
                ToastUtil.getInstance().showCenter("请输入验证码");
                return;
            }
            boolean phone1 = PhoneNumberUtil.isPhone(phone);
            if (!phone1) {
                return;
            }

            // Falls back to an empty string when no token is stored.
            String token = (String) SPUtils.get(this, "token", "");

            viewModel.changePhone(token, phone, code);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeUtils != null) {
            // Stops the countdown so it no longer updates getCode after the screen is gone.
            timeUtils.cancle();
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_change_phone;
    }
}
