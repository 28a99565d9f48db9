/*
 * Shows the details of one waybill received as a Parcelable under "barcodeinfo": code, courier
 * name, pickup code, recipient phone, notification state and days in stock. The edit icon opens
 * UpdateBarcodeActivity for the same record, and the detail link opens OperateRecordActivity with
 * the waybill code. When an edit returns code 200 with new data, the screen redraws. It then sends
 * a local broadcast with the updated record and the courier id the record had before the edit, so
 * listening screens can find and refresh the entry.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

public class BarcodeInfoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Null when the intent lacks the extra; updateData then does nothing and both click targets
     * show a toast instead.
     */
    private BarcodeDetailBean.ListDTO bean;

    private TextView barcode;
    private TextView exCompany;
    private TextView qujianma;
    private TextView receive_phone;
    private TextView noticeStatus;
    private TextView current_status;

    private ImageView edit;
    private TextView detail;
    /**
     * Courier id as it was before the latest edit; it travels in the update broadcast as
     * "expressId".
     */
    private String oldExpressId;

    @Override
    public void initData() {
        setTitle("运单详情");
        // Must run before updateData, which reads bean.
        getIntentData();

        barcode = findViewById(R.id.barcode);
        exCompany = findViewById(R.id.exCompany);
        qujianma = findViewById(R.id.qujianma);
        receive_phone = findViewById(R.id.receive_phone);
        noticeStatus = findViewById(R.id.noticeStatus);
        current_status = findViewById(R.id.current_status);
        edit = findViewById(R.id.edit);
        detail = findViewById(R.id.detail);

        edit.setOnClickListener(this);
        detail.setOnClickListener(this);


        if (bean != null) {
            oldExpressId = bean.getExpressType();
        }
        updateData();

    }

    public void updateData() {
        if (bean != null) {
            barcode.setText(bean.getWaybillCode());
            // The courier label is left unchanged when the id matches no known company.
            Company company = FzApplication.getInstance().getCompanyById(bean.getExpressType());
            if (company != null) {
                exCompany.setText(company.getExpressName());
            }



            qujianma.setText(bean.getPickCode());
            receive_phone.setText(bean.getUserPhone());

            try {

                // Only status 1 counts as notified (as in the query filter: 1 已通知, 0 未通知, -1
                // 通知失败); null and every other value show as not notified. The null check must come
                // first because comparing a null Integer with 1 unboxes and throws.
                if (bean.getMessageSendStatus() == null) {
                    noticeStatus.setText("未通知");
                } else if (bean.getMessageSendStatus() == 1) {
                    noticeStatus.setText("已通知");
                } else {
                    noticeStatus.setText("未通知");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The days-in-stock text uses the difference DateUtils.getDatePoor returns between the
            // creation time and now.
            long stime = DateUtils.getLongTime(bean.getCreateTime());
            long etime = System.currentTimeMillis();
            int datePoor = DateUtils.getDatePoor(stime, etime);
            current_status.setText("在库" + datePoor + "天");
        }
    }

    public void getIntentData() {
        bean = getIntent().getParcelableExtra("barcodeinfo");
    }

    @Override
    public void onClick(View v) {
        if (v == edit) {
            if (bean != null) {
                Intent intent = new Intent(this, UpdateBarcodeActivity.class);
                intent.putExtra("update_barcode", bean);

                // Request code 1001 is matched in onActivityResult.
                startActivityForResult(intent, 1001);
            } else {
                ToastUtil.getInstance().showCenter("未获取到单号信息");
            }
        } else if (v == detail) {

            if (bean != null) {
                startActivity(OperateRecordActivity.class, false, "waybillno", bean.getWaybillCode());
            } else {
                ToastUtil.getInstance().showCenter("未获取到单号信息");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit (result 200) with a "data" extra is applied; any other outcome
        // leaves the screen as it is.
        if (requestCode == 1001 && resultCode == 200) {
            if (data != null && data.getParcelableExtra("data") != null) {
                bean = data.getParcelableExtra("data");

                updateData();

                Intent intent1 = new Intent("com.evrovel.stockupdate");
                intent1.putExtra("data", bean);
                // Sent before oldExpressId is advanced, so receivers get the courier id from
                // before this edit and can find the entry under that courier.
                intent1.putExtra("expressId",oldExpressId);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

                if (bean!=null){
                    // Advanced so that a later edit reports this edit's courier as the old one.
                    oldExpressId = bean.getExpressType();
                }
            }

        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_barcode_info;
    }

}
