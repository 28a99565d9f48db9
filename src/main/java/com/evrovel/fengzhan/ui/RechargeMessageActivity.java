/*
 * Lets the user pick a message package and a payment method, then places an order and starts the
 * matching payment flow. initData sets up the package list, the view model and observers for
 * errors, order strings and QR-code payment info. Picking a package stores it in bean. Tapping the
 * recharge view sends buyMsg on the thread pool with that package and payType, and the reply is
 * parsed either as an order string for the Alipay SDK or as QR-code data. Order strings go to
 * aliPay, which runs PayTask off the main thread and returns the result through mHandler. QR
 * results open a result screen with request code 1002, and that screen can finish this activity.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.MessageCaseAdapter;
import com.evrovel.fengzhan.alipay.PayResult;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.MessageCaseBean;
import com.evrovel.fengzhan.bean.SaomaInfo;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.dialog.SelectPayTypeDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.GetMessageViewModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RechargeMessageActivity extends BaseActivity implements View.OnClickListener {
    private MessageCaseAdapter adapter;
    private List<MessageCaseBean.ListDTO> mList;
    private RecyclerView message_recycleview;
    private GetMessageViewModel viewModel;
    private MediatorLiveData<String> errorMsg;
    private View recharge;
    private ImageView img;
    /**
     * Posted from the worker thread in onClick; the observers in initData react on the main
     * thread.
     */
    public MediatorLiveData<SaomaInfo> saomaResult = new MediatorLiveData<>();
    public MediatorLiveData<String> rechargeResult = new MediatorLiveData<>();
    private MessageCaseBean.ListDTO bean = null;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Defaults to 3, which matches the label and icon set at the end of initData.
     */
    private int payType = 3;
    AlertDialog payTypeDialog;
    View ll3;
    TextView type;

    /**
     * Receives the PayTask result map from the worker thread and shows a toast on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.getInstance().showMsg("支付成功");
                    } else {
                        ToastUtil.getInstance().showMsg("支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void initData() {
        setTitle("短信充值");
        recharge = findViewById(R.id.done);
        recharge.setOnClickListener(this);
        message_recycleview = findViewById(R.id.message_recycleview);
        ll3 = findViewById(R.id.ll3);
        type = findViewById(R.id.type);
        img = findViewById(R.id.img);
        initAdapter();
        // Uses NewInstanceFactory, so the view model is created with its no-argument constructor.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(GetMessageViewModel.class);
        initLiveData();
        getMessageData();
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String toastString) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(toastString);
            }
        });
        rechargeResult.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String orderInfo) {
                dismissProgress();
                aliPay(orderInfo);
            }
        });
        saomaResult.observe(this, new Observer<SaomaInfo>() {
            @Override
            public void onChanged(SaomaInfo info) {
                dismissProgress();
                // payType 2 opens one result screen and any other value opens the other; both use
                // request code 1002 so that onActivityResult can react.
                if (info.getPayType() == 2) {
                    Intent intent = new Intent(getContext(), WxSaomaResultActivity.class);
                    intent.putExtra("data", info);
                    startActivityForResult(intent, 1002);
                } else {
                    Intent intent = new Intent(getContext(), SaomaResultActivity.class);
                    intent.putExtra("data", info);
                    startActivityForResult(intent, 1002);
                }
            }
        });
        type.setText("支付宝扫码付");
        img.setImageResource(R.drawable.saoma);
    }

    /**
     * The pay-type dialog and its listener are created on the first call only and reused
     * afterwards.
     */
    public void selectPayType(View view) {
        if (payTypeDialog == null) {
            SelectPayTypeDialog dialog = new SelectPayTypeDialog(getContext());
            payTypeDialog = dialog.init();
            dialog.setPayTypeListener(new SelectPayTypeDialog.SelectPayTypeListener() {
                @Override
                public void onPayTypeSelect(int _payType) {
                    // Sets payType for the next order; 1 and 2 have their own label and icon, and
                    // any other value falls back to the default set in initData.
                    payType = _payType;
                    if (_payType == 1) {
                        type.setText("支付宝快捷支付");
                        img.setImageResource(R.drawable.zhifubao);
                    } else if (_payType == 2) {
                        type.setText("微信扫码付");
                        img.setImageResource(R.drawable.wx_scan);
                    } else {
                        type.setText("支付宝扫码付");
                        img.setImageResource(R.drawable.saoma);
                    }
                }
            });
        }
        payTypeDialog.show();
    }

    public void initAdapter() {
        mList = new ArrayList<>();
        adapter = new MessageCaseAdapter(this, mList);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        message_recycleview.setLayoutManager(linearLayoutManager);
        message_recycleview.setAdapter(adapter);
        adapter.addOnItemClickListener(new MessageCaseAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, MessageCaseBean.ListDTO bean) {
                // Remembers the chosen package for onClick; adapter.setSingleData is given the
                // clicked position.
                RechargeMessageActivity.this.bean = bean;
                adapter.setSingleData(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // Only result code 200 from the request-1002 screen closes this activity.
            if (resultCode == 200) {
                finish();
            }
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_recharge_message;
    }

    public void gotoRechargeList(View view) {
        Intent intent = new Intent(this, RechargeListActivity.class);
        // Type 1 makes RechargeListActivity show purchase records instead of recharge records.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<MessageCaseBean>() {
            @Override
            public void onChanged(MessageCaseBean messageCaseBean) {
                adapter.setNewData(messageCaseBean.getList());
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String toastString) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(toastString);
            }
        });
        viewModel.rechargeResult.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String orderInfo) {
                dismissProgress();
                aliPay(orderInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending payment-result messages so that no toast is handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void aliPay(String orderInfo) {
        // PayTask.payV2 waits for the payment to finish, so it runs on the pool thread and hands
        // its result map to mHandler with SDK_PAY_FLAG.
        RunWithPriority f = new RunWithPriority(System.currentTimeMillis(), () -> {
            final String orderInfo1 = orderInfo;   // 订单信息
            Map<String, String> result = new PayTask(this).payV2(orderInfo1, true);
            Log.e("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        });
        MyThreadPool.getInstance().addTask(f);
    }

    public void getMessageData() {
        // Requests up to 1000 packages on page 1; results arrive through the viewModel.result
        // observer.
        viewModel.getMessage(token, 1, 1000, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = (String) SPUtils.get(this, "token", "");
    }

    @Override
    public void onClick(View v) {
        if (v == recharge) {
            // An order needs a selected package; without one, a toast is shown and no request is
            // sent.
            if (bean == null) {
                ToastUtil.getInstance().showCenter("请选择套餐");
                return;
            }
            // The progress dialog is closed by whichever observer, errorMsg, rechargeResult or
            // saomaResult, receives the outcome.
            showProgress("正在生成订单", false);
            RunWithPriority f = new RunWithPriority(System.currentTimeMillis(), () -> {
                // Sends the selected product id and the current payType; payType is read when the
                // task runs, not when the button is tapped.
                Call<ResponseBody> call = RetrofitClient.getClient().buyMsg(1, bean.getProductId().toString(), payType);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (!response.isSuccessful()) {
                        errorMsg.postValue("网络异常");
                    } else {
                        // The body is read into a string once, so that the same text can be parsed
                        // as either reply shape.
                        String response1 = new String(response.body().bytes());
                        Gson gson = new Gson();
                        HttpResponse<String> httpResponse = null;
                        try {
                            // Tries the order-string shape first; if Gson cannot read the data as
                            // a string it throws, and the catch below reparses the text.
                            httpResponse = gson.fromJson(response1, new TypeToken<HttpResponse<String>>() {
                            }.getType());
                            if (httpResponse.getCode() != 200) {
                                errorMsg.postValue(httpResponse.getMsg());

                            } else {
                                rechargeResult.postValue(httpResponse.getData());
                            }
                        } catch (Exception e) {
                            // Not a plain order string: parse the QR-code payment response instead
                            HttpResponse<SaomaInfo> httpResponse2 = gson.fromJson(response1, new TypeToken<HttpResponse<SaomaInfo>>() {
                            }.getType());
                            if (httpResponse2.getCode() != 200) {
                                errorMsg.postValue(httpResponse2.getMsg());

                            } else {
                                SaomaInfo data = httpResponse2.getData();
                                // Stamps the chosen payType on the result so that the saomaResult
                                // observer can pick the screen.
                                data.setPayType(payType);
                                saomaResult.postValue(data);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg.postValue("网络异常");

                }
            });
            MyThreadPool.getInstance().addTask(f);
        }
    }
}
