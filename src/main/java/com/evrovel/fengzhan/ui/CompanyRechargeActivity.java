/*
 * Collects a recharge amount and payment method, asks the server for an order on a worker thread,
 * and sends the reply either to the Alipay SDK or to a QR-code result screen. The done click
 * builds the request. The reply is published through one of three LiveData fields, and the
 * observers registered in initData dismiss the progress dialog and act on the main thread. On the
 * Alipay path, aliPay runs PayTask as another pool task and passes the result map back through
 * mHandler, which shows a success or failure toast. When a QR screen started with request code
 * 1002 returns result code 200, this screen finishes.
 */
package com.evrovel.fengzhan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.alipay.sdk.app.PayTask;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.alipay.PayResult;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.SaomaInfo;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CompanyRechargeActivity extends BaseActivity implements View.OnClickListener {
    EditText num;
    ImageView del;
    RadioGroup radio;
    /**
     * rechargeResult carries the order string that is handed to aliPay, and saomaResult carries
     * the QR-code payload. Both are filled from the worker thread with postValue, so their
     * observers run on the main thread.
     */
    public MediatorLiveData<String> rechargeResult = new MediatorLiveData<>();
    public MediatorLiveData<SaomaInfo> saomaResult = new MediatorLiveData<>();
    /**
     * This field is only created in initData, so initData must run before the done click can post
     * an error to it.
     */
    private MediatorLiveData<String> errorMsg;
    String accountId;
    ImageView zhifubao;
    /**
     * The Message.what value that marks a message as an Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.getInstance().showMsg("支付成功");
                    } else {
                        ToastUtil.getInstance().showMsg("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    View zhifubao_ll;
    View wx_saoma_ll;
    ImageView saoma;
    ImageView saoma2;
    View saoma_ll;
    View done;

    @Override
    public int getResID() {
        return R.layout.company_recharge;
    }

    @Override
    public void initData() {
        // The account id from the "id" extra is sent with every recharge request and forwarded to
        // RechargeListActivity. It is null if the extra is absent.
        accountId = getIntent().getStringExtra("id");

        del = findViewById(R.id.del);
        num = findViewById(R.id.num);
        radio = findViewById(R.id.radio);
        zhifubao = findViewById(R.id.zhifubao);
        saoma = findViewById(R.id.saoma);
        saoma2 = findViewById(R.id.saoma2);
        done = findViewById(R.id.done);
        zhifubao_ll = findViewById(R.id.zhifubao_ll);
        wx_saoma_ll = findViewById(R.id.wx_saoma_ll);
        saoma_ll = findViewById(R.id.saoma_ll);
        del.setOnClickListener(this);
        zhifubao_ll.setOnClickListener(this);
        saoma_ll.setOnClickListener(this);
        wx_saoma_ll.setOnClickListener(this);
        done.setOnClickListener(this);
        // The saoma option starts selected, so the request type is 3 until the user picks another
        // row.
        saoma.setSelected(true);
        // The preset radios overwrite num with a fixed amount, for example tv3 gives "1000". Any
        // other checked id leaves the text unchanged, but the cursor is still moved to the end.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tv1) {
                    num.setText("100");
                } else if (checkedId == R.id.tv2) {
                    num.setText("500");
                } else if (checkedId == R.id.tv3) {
                    num.setText("1000");
                } else if (checkedId == R.id.tv4) {
                    num.setText("5000");
                }
                num.setSelection(num.getText().length());
            }
        });

        rechargeResult.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                aliPay(s);
            }
        });
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
        // payType was set by the worker to the request type. Type 2 opens the WeChat result screen
        // and any other type opens SaomaResultActivity. Both use request code 1002, so
        // onActivityResult can close this screen.
        saomaResult.observe(this, new Observer<SaomaInfo>() {
            @Override
            public void onChanged(SaomaInfo saomaInfo) {
                dismissProgress();
                if (saomaInfo.getPayType() == 2) {
                    //微信
                    Intent intent = new Intent(getContext(), WxSaomaResultActivity.class);
                    intent.putExtra("data", saomaInfo);
                    startActivityForResult(intent, 1002);
                } else {
                    Intent intent = new Intent(getContext(), SaomaResultActivity.class);
                    intent.putExtra("data", saomaInfo);
                    startActivityForResult(intent, 1002);
                }
            }
        });
    }

    public void gotoRechargeList(View view) {
        Intent intent = new Intent(this, RechargeListActivity.class);
        intent.putExtra("id", accountId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pay result still queued, so handleMessage does not run after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1002 with result 200 closes the screen. A back press or any other result
        // leaves it open.
        if (requestCode == 1002 && resultCode == 200) {
            finish();
        }
    }

    public void aliPay(final String info) {
        // payV2 blocks until the payment flow ends, so it runs as a pool task instead of on the
        // main thread.
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            PayTask alipay = new PayTask(CompanyRechargeActivity.this);
            Map<String, String> result = alipay.payV2(info, true);
            Log.e("msp", result.toString());

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // Hands the result map to mHandler so the toast is shown on its Looper thread.
            mHandler.sendMessage(msg);
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    @Override
    public void onClick(View v) {
        // The three payment rows act as one choice: each click selects its own icon and clears the
        // other two. The final else handles every other view registered here, which in initData is
        // only done.
        if (v == del) {
            num.getText().clear();
        } else if (v == zhifubao_ll) {
            zhifubao.setSelected(true);
            saoma.setSelected(false);
            saoma2.setSelected(false);
        } else if (v == saoma_ll) {
            zhifubao.setSelected(false);
            saoma.setSelected(true);
            saoma2.setSelected(false);
        } else if (v == wx_saoma_ll) {
            zhifubao.setSelected(false);
            saoma.setSelected(false);
            saoma2.setSelected(true);
        } else {
            KeyBoardUtils.closeKeybord(num);
            // Only an empty field is rejected here. The text is sent to the server exactly as
            // typed.
            if (TextUtils.isEmpty(num.getText().toString())) {
                ToastUtil.getInstance().showCenter("请输入充值金额");
                return;
            }
            showProgress("正在生成订单", false);
            RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
                // Type codes: 1 when only zhifubao is selected, 3 for saoma, 2 for saoma2. For
                // example, selecting wx_saoma_ll gives 2, and the reply then opens
                // WxSaomaResultActivity.
                int type = 1;
                if (saoma.isSelected()) {
                    type = 3;
                } else if (saoma2.isSelected()) {
                    type = 2;
                }
                Call<ResponseBody> call = RetrofitClient.getClient().recharge(type, num.getText().toString(), accountId);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (!response.isSuccessful()) {
                        errorMsg.postValue("网络异常");
                    } else {
                        // The body is read once into a string so the same text can be parsed twice
                        // below.
                        String data = new String(response.body().bytes());
                        Gson gson = new Gson();
                        HttpResponse<String> responseBody;
                        // The reply is first parsed with a String data field. If data is a JSON
                        // object, Gson throws, and the catch parses it again as SaomaInfo. So the
                        // shape of data, not the selected type, decides between the Alipay path
                        // and the QR path.
                        try {
                            Type type1 = new TypeToken<HttpResponse<String>>() {
                            }.getType();
                            responseBody = gson.fromJson(data, type1);
                            if (responseBody.getCode() != 200) {
                                errorMsg.postValue(responseBody.getMsg());
                            } else {
                                rechargeResult.postValue(responseBody.getData());
                            }
                        } catch (Exception e) {
                            Type type1 = new TypeToken<HttpResponse<SaomaInfo>>() {
                            }.getType();
                            HttpResponse<SaomaInfo> responseBody1 = gson.fromJson(data, type1);
                            if (responseBody1.getCode() != 200) {
                                errorMsg.postValue(responseBody1.getMsg());
                            } else {
                                SaomaInfo info = responseBody1.getData();
                                // The request type is stamped onto the payload so the saomaResult
                                // observer can choose the screen.
                                info.setPayType(type);
                                saomaResult.postValue(info);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Every failure, including an exception thrown by the second parse, ends up as
                    // the same generic toast.
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                }

            });
            MyThreadPool.getInstance().addTask(runWithPriority);
        }
    }
}
