/*
 * Shows a payment QR code passed in the launching Intent and lets the user confirm payment by
 * asking the server for the recharge status. The SaomaInfo parcelable in extra "data" supplies the
 * image URL for Glide and the trade number for checkRecharge. Tapping done shows a non-cancelable
 * progress dialog and queues a blocking Retrofit call on MyThreadPool, which posts every outcome
 * as a string to errorMsg. The observer on the main thread dismisses the progress dialog and
 * branches on that string: one literal opens SaomaResultDialog, the success literal sets result
 * 200 and finishes, and anything else is shown as a toast.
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

public class WxSaomaResultActivity extends BaseActivity {
    SaomaInfo saomaInfo;
    TextView content;
    @Override
    public int getResID() {
        return R.layout.wx_saomaresult;
    }

    @Override
    public void initData() {
        saomaInfo=getIntent().getParcelableExtra("data");
        ImageView img=findViewById(R.id.img);
        content=findViewById(R.id.content);
        Glide.with(this).load(saomaInfo.getQrCode()).into(img);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("正在查询订单状态",false);
                RunWithPriority task=new RunWithPriority(System.currentTimeMillis(),()->{
                    Call<HttpResponse<Object>> call= RetrofitClient.getClient().checkRecharge(saomaInfo.getTradeNo());
                    try {
                        Response<HttpResponse<Object>> response=call.execute();
                        if(response.isSuccessful()){
                            // A body code of 200 posts the exact success literal that the observer
                            // compares against. Any other code posts the server's own message, and
                            // that message is the only way the literal that opens
                            // SaomaResultDialog can arrive.
                            if(response.body().getCode()==200){
                                errorMsg.postValue("支付成功");
                            }else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        }else {
                            errorMsg.postValue("网络异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMsg.postValue("网络异常");
                    }
                });
                MyThreadPool.getInstance().addTask(task);
            }
        });

        // The field is assigned while initData is still running, before any tap can run the task,
        // so the task always posts to this instance. postValue from the pool thread is delivered
        // to the observer on the main thread.
        errorMsg=new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                if(TextUtils.equals(s,"未支付")){
                    SaomaResultDialog.showDialog(WxSaomaResultActivity.this);
                }else if(TextUtils.equals(s,"支付成功")){
                    ToastUtil.getInstance().showCenter(s);
                    setResult(200);
                    finish();
                }else {
                    ToastUtil.getInstance().showCenter(s);
                }
            }
        });
    }
    private MediatorLiveData<String> errorMsg;
}
