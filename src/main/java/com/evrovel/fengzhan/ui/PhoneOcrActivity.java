/*
 * Runs a camera barcode scanner with the ZXing-based journeyapps library. Every decoded result
 * goes to handleScanData, and decoding is re-armed one second later. The activity lifecycle calls
 * are forwarded to CaptureManager.
 */
package com.evrovel.fengzhan.ui;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class PhoneOcrActivity extends BaseActivity {

    public DecoratedBarcodeView dbv;
    public CaptureManager captureManager;
    public boolean scanPaused = false;

    /**
     * decodeSingle delivers one result and then stops, so this callback schedules the next decode
     * itself.
     */
    BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Results that arrive after the activity is destroyed are ignored.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                return;

            handleScanData(result.toString());
            // The 1000 ms delay means a barcode held in view is read at most about once per
            // second.
            dbv.postDelayed(runnable, 1000);
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dbv.decodeSingle(callback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbv = findViewById(R.id.dbv);//从Xml里面得到
        captureManager = new CaptureManager(this, dbv);//初始化扫码
        // initializeFromIntent takes its settings from the launching intent and the saved state.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        dbv.getCameraSettings().setAutoFocusEnabled(true);
        dbv.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the camera is released and reopened with the activity.
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a delayed decodeSingle from firing after destroy.
        if (dbv != null)
            dbv.removeCallbacks(runnable);
        if (captureManager != null)
            captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // CaptureManager saves its own state here, and initializeFromIntent reads it back on
        // recreation.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public int getResID() {
        return R.layout.phone_ocr;
    }

    @Override
    public void initData() {
    }
}
