/*
 * Shows a payment QR code for the SaomaInfo passed as the "data" extra and lets the user confirm
 * payment. A tap on done queues a background task that runs a blocking recharge-status request for
 * the trade number and posts a text outcome to errorMsg. The main-thread observer closes the
 * progress dialog and does one of three things: it finishes with result 200 on "支付成功", opens
 * SaomaResultDialog on "未支付", or otherwise toasts the text.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.SaomaInfo;
import com.evrovel.fengzhan.dialog.SaomaResultDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class SaomaResultActivity  extends BaseActivity {
    TextView content;
    SaomaInfo saomaInfo;
    private MediatorLiveData<String> errorMsg;
    @Override
    public void initData() {
        saomaInfo=getIntent().getParcelableExtra("data");
        ImageView img=findViewById(R.id.img);
        content=findViewById(R.id.content);
        // saomaInfo must be present in the intent, or this dereference fails.
        Glide.with(this).load(saomaInfo.getQrCode()).into(img);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("正在查询订单状态",false);
                RunWithPriority checkSub=new RunWithPriority(System.currentTimeMillis(),()->{
                    // call.execute blocks, which is why this runs as a pool task rather than on
                    // the main thread.
                    Call<HttpResponse<Object>> call = RetrofitClient.getClient().checkRecharge(saomaInfo.getTradeNo());
                    try {
                        Response<HttpResponse<Object>> response = call.execute();
                        if (response.isSuccessful()) {
                            // An HTTP success with body code 200 becomes the success text; any
                            // other code passes the server's msg through, which may be "未支付" and
                            // so trigger the dialog.
                            if (response.body().getCode() == 200) {
                                // postValue is used because this runs on a worker thread; LiveData
                                // delivers it on the main thread.
                                errorMsg.postValue("支付成功");
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        } else {
                            // Both an HTTP failure and an IOException report the same text, which
                            // the observer only toasts.
                            errorMsg.postValue("网络异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMsg.postValue("网络异常");
                    }
                });
                MyThreadPool.getInstance().addTask(checkSub);
            }
        });
        // Assigned after the click listener is set, but the task reads the field only when it runs
        // after a tap, by which time it is set.
        errorMsg=new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                if(TextUtils.equals(s,"未支付")){
                    SaomaResultDialog.showDialog(SaomaResultActivity.this);
                }else if(TextUtils.equals(s,"支付成功")){
                    ToastUtil.getInstance().showCenter(s);
                    // Result code 200 with no data tells the caller the payment went through.
                    setResult(200);
                    finish();
                }else{
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.saoma_result;
    }
}
