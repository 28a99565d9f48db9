/*
 * Lets the user set a new password and submits it with the stored login token through
 * ResetPassViewModel. The submit button stays disabled until more than four characters are typed,
 * and the click handler checks the same minimum again. Results come back through the view model's
 * two LiveData fields, whose observers close the progress dialog and show the message; only the
 * exact success text closes the screen.
 */
package com.evrovel.fengzhan.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.ResetPassViewModel;

public class ResetPassActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputPass;
    private ResetPassViewModel viewModel;

    @Override
    public void initData() {
        // Created first because initLiveData, called at the end of initData, observes fields on
        // this instance; NewInstanceFactory builds it through its no-argument constructor.
        viewModel=new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(ResetPassViewModel.class);
        setTitle("重置密码");
        Button finishChange = findViewById(R.id.finishChange);
        // Starts disabled; only the text watcher below turns it on.
        finishChange.setEnabled(false);
        inputPass = findViewById(R.id.inputPass);
        KeyBoardUtils.openKeybord(inputPass, this);
        inputPass.requestFocus();                               //获取焦点
        // Limits keyboard input to ASCII digits and letters, so spaces and symbols cannot be
        // typed.
        inputPass.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        inputPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length of five or more enables the button: "abcd" leaves it off, "abcde" turns
                // it on.
                if (s.length() > 4) {
                    finishChange.setEnabled(true);
                } else {
                    finishChange.setEnabled(false);
                }
            }
        });
        finishChange.setOnClickListener(this);
        initLiveData();
    }

    public void initLiveData() {
        // Every message is toasted, but only the exact text "修改完成" finishes the activity; any
        // other text keeps the user here to try again.
        viewModel.resut.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(o.toString());
                if(TextUtils.equals(o.toString(),"修改完成")){
                    finish();
                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.activity_reset_pass;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.closeKeybord(inputPass);
        switch (v.getId()) {
            case R.id.finishChange:
                // Trimming and stripping spaces can shorten pasted text, so the minimum-length
                // check is repeated here; for example, "ab cd " becomes "abcd" and is rejected.
                String pass = inputPass.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(pass) || pass.length() < 5) {
                    ToastUtil.getInstance().showCenter("请输入至少5位密码");
                    return;
                }
                // Reads the token from shared preferences, with an empty string if none is stored.
                String token = (String) SPUtils.get(this, "token", "");
                // The progress dialog shown here is dismissed by whichever observer fires first.
                showProgress("正在重置密码,请稍后...",true);
                viewModel.resetPass(token,pass);
                break;
        }
    }
}
