package com.evrovel.fengzhan.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera (old android.hardware.Camera API) for the scan screen: opens and
 * configures it, runs the preview, hands single preview frames to the decoder and switches the
 * torch. The activity is locked to portrait, so the preview is rotated by the sensor orientation.
 */
public class CameraManager {
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
    private static CameraManager cameraManager;

    private final Context context;
    private final Handler focusHandler = new Handler(Looper.getMainLooper());
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            requestAutoFocus();
        }
    };
    private Camera camera;
    private boolean previewing;
    private boolean useAutoFocus;
    private int rotation = 90;
    private int previewWidth;
    private int previewHeight;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的后置摄像头");
            }
            // Camera.open() takes the first back camera; its sensor orientation is also the
            // display rotation in portrait.
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    rotation = info.orientation;
                    break;
                }
            }
            camera.setDisplayOrientation(rotation);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            useAutoFocus = false;
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                useAutoFocus = true;
            }
            camera.setParameters(parameters);
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewWidth = used.width;
            previewHeight = used.height;
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (useAutoFocus) {
                requestAutoFocus();
            }
        }
    }

    public synchronized void stopPreview() {
        focusHandler.removeCallbacks(focusRunnable);
        if (camera != null && previewing) {
            if (useAutoFocus) {
                camera.cancelAutoFocus();
            }
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message, with arg1/arg2 = preview width and
     * height and obj = the NV21 bytes (unrotated sensor image).
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Clockwise rotation, in degrees, that turns a preview frame upright on the portrait screen.
     */
    public int getRotation() {
        return rotation;
    }

    public synchronized void turnOnFlashLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void turnLightOffFlashLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * The scan frame inside an area of the given size (the preview surface or the viewfinder
     * drawn over it): centred, 4/5 of the width and 2/3 as high as it is wide.
     */
    public static Rect getFramingRect(int width, int height) {
        int frameWidth = width * 4 / 5;
        int frameHeight = Math.min(frameWidth * 2 / 3, height);
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Devices without a flash report null here.
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private synchronized void requestAutoFocus() {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusHandler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL_MS);
                }
            });
        }
    }

    /**
     * Among the sizes whose aspect ratio is close to the screen's, the one with the pixel count
     * nearest the screen's; if none is close, the nearest pixel count of all.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
        int screenShort = Math.min(dm.widthPixels, dm.heightPixels);
        float screenRatio = (float) screenLong / screenShort;
        int screenPixels = screenLong * screenShort;
        Camera.Size best = null;
        boolean bestClose = false;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            boolean close = Math.abs((float) size.width / size.height - screenRatio) < 0.15f;
            int diff = Math.abs(size.width * size.height - screenPixels);
            if (best == null || (close && !bestClose) || (close == bestClose && diff < bestDiff)) {
                best = size;
                bestClose = close;
                bestDiff = diff;
            }
        }
        return best;
    }
}
