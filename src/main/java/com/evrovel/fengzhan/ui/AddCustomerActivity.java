/*
 * Collects a phone number and a customer type, then submits them as a new customer on a background
 * worker and reports the outcome. The confirm handler checks the input, shows a progress dialog
 * and queues a RunWithPriority task on MyThreadPool. That task runs the Retrofit call
 * synchronously and posts a message string to errorMsg. The observer registered in initData turns
 * that string back into UI on the main thread. The same observer closes the screen only when the
 * string is the success text.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.dialog.CustomerDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.BlockService;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AddCustomerActivity extends BaseActivity {
    TextView type;
    TextView confirm;
    EditText editText;
    /**
     * Holds the code chosen in the type dialog; an int field starts at 0, so 0 is sent if no type
     * is ever picked.
     */
    int customerType;
    /**
     * Carries every outcome message, success or failure, from the worker thread to the UI; used
     * only as a plain LiveData here.
     */
    private MediatorLiveData<String> errorMsg;

    @Override
    public void initData() {
        setTitle("客户信息");
        TextView textView = (TextView) findViewById(R.id.tvRight);
        textView.setVisibility(View.GONE);
        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(editText);
                String number = editText.getText().toString();
                // An empty field stops the submit before any progress dialog is shown, so there is
                // nothing to dismiss on this path.
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.getInstance().showCenter("请输入号码");
                    return;
                }
                showProgress("正在提交数据，请稍后", true);
                // The current time is passed to RunWithPriority together with the task, and
                // MyThreadPool decides when it runs.
                RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
                    Call<HttpResponse<Object>> call = RetrofitClient.getClient().addCustomers(number, customerType);

                        try {
                            // execute() blocks, which is acceptable only because this lambda runs
                            // on a pool thread and not on the main thread.
                            Response<HttpResponse<Object>> response = call.execute();
                            if (response.isSuccessful()) {
                                if (response.body().getCode() == 200) {
                                    // postValue is used instead of setValue because this runs off
                                    // the main thread; the observer later compares this exact text
                                    // to detect success.
                                    errorMsg.postValue("添加成功");
                                } else {
                                    errorMsg.postValue(response.body().getMsg());
                                }
                                return;
                            }

                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    // Reached when the HTTP status is not successful or execute() throws, because
                    // only the successful branch returns early.
                    errorMsg.postValue("添加失败");
                });
                MyThreadPool.getInstance().addTask(runWithPriority);
            }
        });
        type = (TextView) findViewById(R.id.type);
        editText = (EditText) findViewById(R.id.edit);
        // Only the digits 0 to 9 and the comma can be typed into the number field.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789,"));
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
                // Success is recognised by message text alone, so a server message equal to this
                // string also starts BlockService and closes the screen.
                if (TextUtils.equals(s, "添加成功")) {
                    Intent intent1 = new Intent(getContext(), BlockService.class);
                    startServiceWithCatch(intent1);
                    finish();
                }
            }
        });
        findViewById(R.id.ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.requestFocus();
                KeyBoardUtils.openKeybord(editText, getContext());
                // Returning false leaves the touch unconsumed, so other handlers still receive it
                // after focus and the keyboard are given to the number field.
                return false;
            }
        });
    }


    public void showCustomerType(View view) {
        CustomerDialog.showDialog(AddCustomerActivity.this).setSelectListener(new CustomerDialog.SelectListener() {
            @Override
            public void onTypeSelected(int type1, String typeMsg) {
                // The stored code is what is sent on submit: 0, 1 and 2 each get their own label,
                // and any other code shows the fourth label.
                customerType = type1;
                if (customerType == 0) {
                    type.setText("允许代收");
                } else if (customerType == 1) {
                    type.setText("电话通知");
                } else if (customerType == 2) {
                    type.setText("限制代收");
                } else {
                    type.setText("禁止代收");
                }
            }
        });

    }

    @Override
    public int getResID() {
        return R.layout.add_customer;
    }
}
