/*
 * Scans parcels one barcode per second and turns the scans into stock entries. handleScanData
 * treats each result as a shelf code when it matches the pattern and as a waybill number
 * otherwise, and fills the matching field. Once the shelf, waybill and both phone parts are
 * filled, onGetData builds a Stock with a pick code and adds it to the adapter's list. Two flags
 * block scan handling: scanPaused holds while the phone-completion dialog is open, and scanPaused2
 * holds for 500 ms after a scan that arrives before any shelf code. The handler clears
 * scanPaused2. Lifecycle calls are forwarded to the CaptureManager.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.JsrkAdapter;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.dialog.BuquanDialog;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;

public class ScanActivity2 extends AppCompatActivity implements View.OnClickListener {

    CaptureManager captureManager;
    DecoratedBarcodeView dbv;

    private View phone_qiehuan;

    private EditText phone_edit_front, phone_edit_back, huojia_edit, danhao_edit, zj_edit;

    private RecyclerView list;

    private JsrkAdapter adapter;

    private BuquanDialog buquanDialog;

    /**
     * Chooses the source of the pick code's tail in getQujianma: 0 takes the waybill's last four
     * characters, and any other value takes the phone's.
     */
    private int qujianma_mode;

    RelativeLayout rootView;


    private View view;

    private int type = 0;

    private boolean first = true;

    /**
     * decodeSingle delivers only one result and then stops decoding, so this callback re-arms it
     * itself.
     */
    BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            handleScanData(result.toString());

            // 1秒后继续扫描下一个
            dbv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dbv.decodeSingle(callback);

                }
            }, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan3);

        dbv = findViewById(R.id.dbv);

        captureManager = new CaptureManager(this, dbv);

        // Lets the CaptureManager apply the scan settings from the launching Intent and restore
        // the state it saved in onSaveInstanceState.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        // Starts the first single decode. Every later decode is started by the callback's delayed
        // re-arm.
        dbv.decodeSingle(callback);

        initUi();

    }

    public void initUi() {


        phone_qiehuan = findViewById(R.id.phone_qiehuan);

        phone_qiehuan.setOnClickListener(this);

        zj_edit = (EditText) findViewById(R.id.zuoji_edit);

        huojia_edit = (EditText) findViewById(R.id.huojia_edit);

        phone_edit_front = (EditText) findViewById(R.id.phone_edit_front);

        phone_edit_back = (EditText) findViewById(R.id.phone_edit_back);

        danhao_edit = (EditText) findViewById(R.id.danhao_edit);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));

        int dp_170 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());

        // Starts with an empty list. Both handleScanData and onGetData check duplicates with
        // adapter.contains against this list, and onActivityResult edits it.
        adapter = new JsrkAdapter(new ArrayList<Stock>(), true, this);
        list.setAdapter(adapter);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the CaptureManager stop the camera and start it again
        // with the activity.
        captureManager.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    /**
     * 处理设备的物理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the default handling runs only when the view
        // does not consume it.
        return (dbv.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running vibration and releases the capture before the activity goes away.
        destroyVibrator();
        captureManager.onDestroy();
        // Drops any pending 1101 message, so the handler does not run after destroy.
        handler.removeCallbacksAndMessages(null);

    }


    Vibrator vibrator;

    /**
     * 停止震动
     */
    public void destroyVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }


    /**
     * 震动提示
     */
    public void changeUpdateUI() {
        // The pattern waits 100 ms and then vibrates for 400 ms. The repeat index of -1 plays it
        // once.
        long[] pattern = {100, 400};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    long[] vibrateTime = {1000};
    long recordTime = 0;

    boolean scanPaused = false, scanPaused2 = false;

    public void vibrate() {
        changeUpdateUI();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理返回数据
        if (requestCode == 1001) {
            if (resultCode == 300) {
                Stock s = data.getParcelableExtra("data");
                // Result code 300 removes the returned Stock from the list. Result code 200
                // replaces the entry matching "olddata" with the edited "data".
                adapter.remove(s);
            } else if (resultCode == 200) {
                Stock s = data.getParcelableExtra("data");
                Stock old = data.getParcelableExtra("olddata");
                adapter.set(s, old);
            }

        }
    }

    /**
     * The shelf field is left as it is, so the next parcels scanned go to the same shelf without
     * rescanning it.
     */
    public void clear() {
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();

    }

    public void onGetData(String danhao, String phone, String huojia) {
        // Trims each value and removes its inner spaces. For example, " 138 0000 1234 " becomes
        // "13800001234".
        phone = phone.trim().replaceAll(" ", "");
        final String nuanhao = danhao.trim().replaceAll(" ", "");
        final String hh = huojia.trim().replaceAll(" ", "");


        recordTime = System.currentTimeMillis();
        Stock s = new Stock();
        s.setShelfCode(hh);
        s.setWaybillCode(nuanhao);
        s.setUserPhone(phone);

        String qujianma = getQujianma(nuanhao, hh, phone);
        s.setPickCode(qujianma);

        // The duplicate check runs before the masked-phone check, so a repeated waybill is
        // rejected without opening the dialog.
        if (adapter.contains(s)) {
            clear();
            ToastUtil.getInstance().showCenter("重复运单");
        } else {
//            调出补全窗口
            if (phone.contains("*")) {
                scanPaused = true;
                buquanDialog = BuquanDialog.showDialog(ScanActivity2.this, phone);
                buquanDialog.setBuquanInterface(new BuquanDialog.BuquanInterface() {
                    @Override
                    public void onBuquan(String trim) {
                        // Runs this method again with the completed phone and the
                        // already-normalized waybill and shelf, so the pick code is computed again
                        // from the full number.
                        onGetData(nuanhao, trim, hh);
                    }

                    @Override
                    public void onDismiss() {
                        scanPaused = false;
                    }
                });
                return;
            }
            // Reached only with a full phone number. It also unpauses scanning in case this call
            // came from the dialog.
            scanPaused = false;
            adapter.add(s);
            clear();
        }
    }

    public String getQujianma(String nuanhao, String huojia, String phone) {
        // A waybill ending in "-" is cut back to the text before its first dash. For example,
        // "YT12345-" becomes "YT12345".
        if (nuanhao.endsWith("-")) {
            nuanhao = nuanhao.split("-")[0];
        }
        String waibao = null;
        //动态位数字修改逻辑
        if (qujianma_mode == 0) {
            // Math.min keeps the substring in range for short values, so "ab" is used whole. In
            // mode 0 with shelf "A-3" and waybill "YT98765432", the result is "A-3-5432".
            waibao = nuanhao.substring(nuanhao.length() - Math.min(4, nuanhao.length()));
        } else {
            waibao = phone.substring(phone.length() - Math.min(4, phone.length()));
        }
        return huojia + "-" + waibao;
    }

    /**
     * 显示手机号输入框
     */
    public void showPhoneEdit(View view) {
        // phoneMode records which input the user sees: true means the split full-phone fields and
        // false means the four-digit tail field.
        phoneMode = true;
        findViewById(R.id.zj_edit).setVisibility(View.GONE);
        findViewById(R.id.phone_edit).setVisibility(View.VISIBLE);
        if (findViewById(R.id.phone_edit_front) != null) {
            findViewById(R.id.phone_edit_front).requestFocus();
        } else {
            findViewById(R.id.phone_edit_back).requestFocus();
        }
        changePhoneEditTv("常规输入");
    }

    /**
     * 显示尾号输入框
     */
    public void showZjEdit(View view) {
        phoneMode = false;
        findViewById(R.id.zj_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.phone_edit).setVisibility(View.GONE);
        findViewById(R.id.zuoji_edit).requestFocus();
        changePhoneEditTv("后4位输入");
    }

    public void changePhoneEdit(View view) {
        // Chooses the mode to switch to from whether the phone container is visible now.
        if (findViewById(R.id.phone_edit).getVisibility() == View.VISIBLE) {
            showZjEdit(null);
        } else {
            showPhoneEdit(null);
        }
    }


    public void changePhoneEditTv(String str) {
        TextView phone_edit_tv = (TextView) findViewById(R.id.phone_edit_tv);
        if (phone_edit_tv != null) {
            phone_edit_tv.setText(str);
        }
    }


    public void handleScanData(final String resultMsg) {

        // Scans arriving while either pause flag is set are dropped entirely.
        if (scanPaused || scanPaused2) {
            return;
        }

        // With no shelf entered yet, any scan that is not a shelf code shows the tip and blocks
        // scans for 500 ms. Shelf codes look like "12-3" or "A-5".
        if ((TextUtils.isEmpty(huojia_edit.getText().toString()) && (TextUtils.isEmpty(resultMsg) || !resultMsg.matches("^([0-9]{2}|[A-Z])-[0-9]$")))) {
            findViewById(R.id.tips).setVisibility(View.VISIBLE);
            scanPaused2 = true;
            // Removing the pending message first restarts the 500 ms window, so only one unpause
            // is ever pending.
            handler.removeMessages(1101);
            handler.sendEmptyMessageDelayed(1101, 500);
            return;
        }

        //扫描的货架编号
        if (!TextUtils.isEmpty(resultMsg) && resultMsg.matches("^([0-9]{2}|[A-Z])-[0-9]$")) {
            if (!huojia_edit.getText().toString().equals(resultMsg)) {
                vibrate();
                findViewById(R.id.tips).setVisibility(View.GONE);
                huojia_edit.setText(resultMsg);
            }
        } else if (!TextUtils.isEmpty(resultMsg) && !danhao_edit.getText().toString().equals(resultMsg)) {
            // The probe Stock carries only the waybill number. A waybill that is already listed or
            // already in the field is ignored without vibrating.
            Stock temp = new Stock();
            temp.setWaybillCode(resultMsg);
            if (!adapter.contains(temp)) {
                vibrate();
                danhao_edit.setText(resultMsg);
            }
        }

        // All four fields must be filled, and the phone is passed as the front and back parts
        // joined together. The tail field zj_edit is not part of this check.
        if (!TextUtils.isEmpty(huojia_edit.getText().toString()) && !TextUtils.isEmpty(phone_edit_front.getText().toString())
                && !TextUtils.isEmpty(danhao_edit.getText().toString()) && !TextUtils.isEmpty(phone_edit_back.getText().toString())) {
            //获取数据
            onGetData(danhao_edit.getText().toString(), phone_edit_front.getText().toString() + phone_edit_back.getText().toString(), huojia_edit.getText().toString());
        }


    }

    public boolean phoneMode = true;

    /**
     * Every message, in practice the delayed 1101, only clears scanPaused2 and reopens scanning.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            scanPaused2 = false;

        }
    };

}
