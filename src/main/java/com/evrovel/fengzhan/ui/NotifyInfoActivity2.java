/*
 * Shows one notification record passed in the launching intent: its phone, waybill, message,
 * billed count, channel and type labels, and a relative send time. From here the user can dial the
 * phone or resend the notice. initData fills every view once from the Notify, and the screen
 * finishes at once if the extra is missing. resend runs the retry call on MyThreadPool and reports
 * through the errorMsg LiveData. That LiveData's observer, on the main thread, closes the progress
 * dialog and shows a toast.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.TimeUtil;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Response;

public class NotifyInfoActivity2 extends BaseActivity {
    /**
     * Record read from the "data" extra in initData. The other methods rely on it being non-null,
     * which initData ensures by finishing when it is absent.
     */
    private Notify notify;
    private TextView phone, time, bill, content, type;
    /**
     * Format of the createTime string. The time is parsed with it and then rendered with one of
     * the three formats below.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("M月d日  HH:mm:ss");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年M月d日  HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView num;
    /**
     * Carries each resend result from the worker thread to the main thread, which is why results
     * are sent with postValue rather than setValue.
     */
    private MediatorLiveData<String> errorMsg;
    private View resend;
    private View view;

    @Override
    public int getResID() {
        return R.layout.notify_info2;
    }

    @Override
    public void initData() {
        notify = getIntent().getParcelableExtra("data");
        if (notify == null) {
            finish();
            return;
        }
        resend = findViewById(R.id.resend);
        view = findViewById(R.id.view);
        num = (TextView) findViewById(R.id.num);
        // The resend control and its divider stay visible only for a notice status of -1; any
        // other status hides both.
        if(notify.getNoticeStatus()!=-1){
            resend.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        phone = (TextView) findViewById(R.id.phone);
        time = (TextView) findViewById(R.id.time);
        bill = (TextView) findViewById(R.id.danhao);
        content = (TextView) findViewById(R.id.content);
        type = (TextView) findViewById(R.id.type);
        phone.setText(notify.getPhoneNumber());
        bill.setText(AppUtils.formatBill(notify.getWayBill()));
        content.setText(notify.getNoticeMsg());
        // The default label is the billed message count. Channels 1 and 4 overwrite it with the
        // free label below, while channel 3 and every unlisted channel keep it.
        num.setText("计费" + notify.getMessageNum() + "条");
        String des = "";
        if (notify.getNoticeChannel() == 1) {
            num.setText("免费");
            des = "微信";
        }else if(notify.getNoticeChannel() == 3){
            des = "云呼";
        }
        else if(notify.getNoticeChannel() == 4){
            num.setText("免费");
            des = "线下";
        } else {
            des = "短信";
        }
        // Type values not listed here, such as 5, leave the type text as it was.
        if (notify.getNoticeType() == 1) {
            type.setText("出库通知(" + des + ")");
        } else if (notify.getNoticeType() == 2) {
            type.setText("入库通知(" + des + ")");
        } else if (notify.getNoticeType() == 3) {
            type.setText("取出通知(" + des + ")");
        } else if (notify.getNoticeType() == 4) {
            type.setText("催取通知(" + des + ")");
        } else if (notify.getNoticeType() == 6) {
            type.setText("移库通知(" + des + ")");
        } else if (notify.getNoticeType() == 7) {
            type.setText("错件通知(" + des + ")");
        }  else if(notify.getNoticeType()==-2){
            type.setText("已出库忽略");
        }
        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no phone number nothing happens. Otherwise the dialer opens with the number
                // filled in and does not place the call itself. A failure to start the dialer is
                // only logged.
                if (TextUtils.isEmpty(notify.getPhoneNumber())) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + notify.getPhoneNumber()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The checks run from newest to oldest. Today and yesterday show only the clock time after
        // a prefix, a time accepted by TimeUtil.isOneYear drops the year, and anything else shows
        // the full year. If createTime cannot be parsed, the exception is caught and the time view
        // keeps its layout text.
        try {
            long l = sdf.parse(notify.getCreateTime()).getTime();
            if (TimeUtil.isToday2(l)) {
                time.setText("今日 " + timeFormat.format(l));
            } else if (TimeUtil.isYesterday(l)) {
                time.setText("昨日 " + timeFormat.format(l));
            } else if (TimeUtil.isOneYear(l)) {
                time.setText(monthFormat.format(l));
            } else {
                time.setText(yearFormat.format(l));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Every posted message, success or failure, ends the progress dialog started in
                // resend.
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    /**
     * 重新发送
     */
    public void resend(View view){
        // The dialog is not cancelable, so it stays up until errorMsg delivers a result.
        showProgress("正在操作中。。。", false);
        // The task is queued with the current time as its priority value. Each outcome caught
        // below posts exactly one message, and that message is what closes the dialog.
        RunWithPriority priority = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().dealError2(notify.getNoticeId());
            try {
                Response<HttpResponse<Object>> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    // A successful HTTP reply can still carry a server code other than 200. In
                    // that case the server's message is shown instead of the success text.
                    if (response.body().getCode() == 200) {
                        errorMsg.postValue("重试成功");
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(priority);
    }
}
