package com.evrovel.fengzhan.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.evrovel.fengzhan.ui.ScanActivity;
import com.evrovel.fengzhan.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop on the main thread: starts the preview, asks the camera for one frame at a
 * time and has it decoded on a background thread; a failed frame asks for the next one, a result
 * goes to ScanActivity.handleDecode.
 */
public class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private final ScanActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // Default set: 1D product and industrial codes plus QR and Data Matrix.
            decodeFormats = new Vector<>(Arrays.asList(
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
                    BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper());
        CameraManager.get().startPreview();
        activity.drawViewfinder();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                // handleDecode finishes the screen for a usable text; otherwise scanning goes on.
                if (!activity.isFinishing()) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            case DECODE_FAILED:
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and waits (up to half a second) for the decode thread to end, so no
     * result arrives after this returns.
     */
    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private class DecodeHandler extends Handler {
        DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        /**
         * Turns the luminance (Y) plane upright, crops it to the scan frame and decodes it.
         */
        private void decode(byte[] data, int width, int height) {
            for (int r = 0; r < CameraManager.get().getRotation() / 90; r++) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                data = rotated;
                int tmp = width;
                width = height;
                height = tmp;
            }
            // The preview is stretched over the surface, so the frame scales linearly into the
            // image; before the surface is laid out the whole image is used.
            SurfaceView surfaceView = activity.getSurfaceView();
            int viewWidth = surfaceView.getWidth();
            int viewHeight = surfaceView.getHeight();
            Rect crop = new Rect(0, 0, width, height);
            if (viewWidth > 0 && viewHeight > 0) {
                Rect frame = CameraManager.getFramingRect(viewWidth, viewHeight);
                crop = new Rect(frame.left * width / viewWidth, frame.top * height / viewHeight,
                        frame.right * width / viewWidth, frame.bottom * height / viewHeight);
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            Result rawResult = null;
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                multiFormatReader.reset();
            }
            if (rawResult != null) {
                Message message = CaptureActivityHandler.this.obtainMessage(DECODE_SUCCEEDED, rawResult);
                Bundle bundle = new Bundle();
                int[] pixels = source.renderThumbnail();
                bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                CaptureActivityHandler.this.sendEmptyMessage(DECODE_FAILED);
            }
        }
    }
}
