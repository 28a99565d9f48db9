/*
 * Scans barcodes through the camera and returns the decoded text to the caller as the "scandata"
 * extra with result code 200. The camera opens only once a preview surface exists: onResume opens
 * it directly if hasSurface is already set, and otherwise surfaceChanged opens it. onPause stops
 * the decode handler and closes the driver, so each resume starts fresh. handleDecode receives a
 * ZXing Result and either reports a failure by toast or vibrates and leaves with the text. A bar
 * in the layout toggles the flash, with isLightOn tracking its state.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.zxing.camera.CameraManager;
import com.evrovel.fengzhan.zxing.decode.CaptureActivityHandler;
import com.evrovel.fengzhan.zxing.decode.InactivityTimer;
import com.evrovel.fengzhan.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "ScanActivity";
    private static final int IMAGE_PICKER = 1999;
    /**
     * Created in initCamera and cleared in onPause; getHandler exposes it and returns null while
     * the camera is closed.
     */
    private CaptureActivityHandler mHandler;
    /**
     * True only between surfaceChanged and surfaceDestroyed; it decides whether onResume can open
     * the camera at once.
     */
    private boolean hasSurface = false;
    private String mCharacterSet;
    private Vector<BarcodeFormat> mDecodeFormats;
    private InactivityTimer mInactivityTimer;
    private LinearLayout mLightLl;
    private ImageView mLightIv;
    private TextView mLightTv;
    private SurfaceView mSurfaceView;
    private ViewfinderView mViewfinderView;
    private boolean isPlayBeep = true;
    private boolean isVibrate = true;
    /**
     * The label always shows the next action: "轻触关闭" while lit and "轻触点亮" while off.
     */
    private boolean isLightOn = false;
    private ImageView tvBack;


    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinderView);
        tvBack = (ImageView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        mLightLl = findViewById(R.id.light_ll);
        mLightIv = findViewById(R.id.light_iv);
        mLightTv = findViewById(R.id.light_tv);
        mLightLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLight();
            }
        });
    }

    /**
     * 闪光灯开关
     */
    private void switchLight() {
        // Skips all changes when CameraManager.get() is null, so the flag, label and icon stay in
        // step with the flash.
        if (CameraManager.get() != null) {
            if (isLightOn) {
                mLightTv.setText("轻触点亮");
                CameraManager.get().turnLightOffFlashLight();
            } else {
                mLightTv.setText("轻触关闭");
                //开启闪光灯
                CameraManager.get().turnOnFlashLight();
            }
            isLightOn = !isLightOn;
            mLightIv.setSelected(isLightOn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = getSurfaceView().getHolder();
        // A surface kept across pause and resume is reused directly; otherwise the callback waits
        // for surfaceChanged to open the camera.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffers type is needed for camera preview on older Android versions and is
            // ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // No code in this file sets these to anything but null, so CaptureActivityHandler always
        // receives null for both.
        mDecodeFormats = null;
        mCharacterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // The decode handler is stopped before the driver closes, and nulling it lets
            // initCamera build a new one on the next resume.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        // Closing here frees the camera while the screen is paused.
        CameraManager.get().closeDriver();
    }

    @Override
    public void initData() {
        // Must come before any CameraManager.get() call in onPause, initCamera or switchLight.
        CameraManager.init(getApplicationContext());
        hasSurface = false;
        mInactivityTimer = new InactivityTimer(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        mInactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can fire more than once for the same surface, and the flag keeps the
        // camera from opening twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface instead of using this one.
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails, the user is told and no decode handler is created.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showCenter("打开相机失败！");
            return;
        }
        // An existing handler is kept, so repeated opens do not stack handlers.
        if (mHandler == null) {
            mHandler = new CaptureActivityHandler(this, mDecodeFormats, mCharacterSet);
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void drawViewfinder() {
        getViewfinderView().drawViewfinder();
    }

    public void handleDecode(Result obj, Bitmap barcode) {
        // Each decode result, even an empty one, counts as activity for the inactivity timer.
        mInactivityTimer.onActivity();
        boolean emptyResult = obj == null;
        // A null result toasts "no barcode found", empty text toasts a recognition failure, and
        // only non-empty text is returned.
        if (emptyResult) {
            ToastUtil.getInstance().showCenter("未发现条码！");
        } else {
            String result = obj.getText();
            Logger.e(TAG, "识别的结果：" + result);
            if (TextUtils.isEmpty(result)) {
                ToastUtil.getInstance().showCenter("很抱歉，识别条码失败！");
            } else {
                playBeepSoundAndVibrate();
                Intent intent = new Intent();
                intent.putExtra("scandata", result);

                // The caller reads the decoded text from the "scandata" extra under result code
                // 200.
                setResult(200, intent);
                ScanActivity.this.back();
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Only vibration happens here, for 200 ms and only when the system vibrator is available;
        // no sound is played.
        if (isVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvBack) {
            back();
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_capture;
    }
}
