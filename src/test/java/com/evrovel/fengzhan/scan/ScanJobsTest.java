package com.evrovel.fengzhan.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.DrkActivity;
import com.evrovel.fengzhan.ui.QueryDetailActivity;
import com.evrovel.fengzhan.ui.ScanActivity;
import com.evrovel.fengzhan.zxing.camera.CameraManager;
import com.evrovel.hardware.HardwareManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Scanning: the camera (DecoratedBarcodeView, on a screen that MainActivity opens as zxing's
 * capture activity), the X9's hardware scanner, and ScanActivity's own camera scan that hands the
 * code back to QueryDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private EditText openPendingInbound() {
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        d.tap("待入库");
        assertTrue(d.top() instanceof DrkActivity);
        return d.top().findViewById(R.id.danhao);
    }

    @Test
    public void cameraScanReachesTheScreenOpenedAsCaptureActivity() {
        EditText danhao = openPendingInbound();
        assertEquals("com.google.zxing.client.android.SCAN", d.top().getIntent().getAction());
        d.scan("YT1234567890123");
        assertEquals("YT1234567890123", danhao.getText().toString());
        // Armed again after a second: the next code is taken too.
        d.scan("73123456789012");
        assertEquals("73123456789012", danhao.getText().toString());
    }

    @Test
    public void x9HardwareScanReachesTheScreenTrimmed() {
        ShadowBuild.setModel("X9");
        EditText danhao = openPendingInbound();
        assertEquals(null, d.top().getIntent().getAction());
        assertEquals(null, d.top().findViewById(R.id.dbv));
        // The scanner ends a code with CR LF; the screen gets it trimmed.
        d.scan("YT1234567890123\r\n");
        assertEquals("YT1234567890123", danhao.getText().toString());
        // Once the screen is closed the scanner has no listener: a code goes nowhere.
        d.back();
        HardwareManager.getInstance().getScanner().deliver("73123456789012");
        d.settle();
        assertEquals("YT1234567890123", danhao.getText().toString());
    }

    @Test
    public void scanActivityHandsTheCodeBackToQueryDetail() throws Exception {
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        // Nothing in the app opens the query screen (InventoryFragment is unused): the host does.
        d.start(QueryDetailActivity.class);
        d.tap("scan");
        assertTrue(d.top() instanceof ScanActivity);
        ScanActivity scan = (ScanActivity) d.top();
        // The surface comes up: the camera opens and the preview starts.
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        holder.emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
        d.settle();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The camera's next frame shows a QR code.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("YT1234567890123", size.width, size.height));
        long end = System.currentTimeMillis() + 5000;
        while (d.top() instanceof ScanActivity && System.currentTimeMillis() < end) {
            d.settle();
        }
        assertTrue(d.top() instanceof QueryDetailActivity);
        assertEquals("YT1234567890123", ((TextView) d.top().findViewById(R.id.scan_result)).getText().toString());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** An NV21 preview frame (the Y plane, then grey chroma) with a QR code of text in the middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
