/*
 * Tests the app's update check through the driver: the offer shown after login, the check on the
 * version screen, and a forced update. Before a check, fields of the server's version data are
 * changed to pick the case. Each accepted offer downloads the apk from the test server and must
 * end in an install intent for the installer.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;


import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.ui.VersionActivity;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 36: the update check on start and on the version screen, with CheckUpdateService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AdminBase {

    /**
     * Sets a field of the server's version data by reflection; tests call it before tapping the
     * check so that check sees the new value.
     */
    private void setVersion(String field, String value) {
        ReflectionHelpers.setField(serverData("version"), field, value);
    }

    /**
     * Each update check shows up as one server request carrying this tag, so the count equals the
     * number of checks made.
     */
    private int versionChecks() {
        int n = 0;
        for (String line : d.server.log()) {
            if (line.contains("tag=FZ_APP_VERSION")) n++;
        }
        return n;
    }

    /** Waits for the download to end with the install intent; checks the saved file. */
    private void assertInstalled() throws Exception {
        // The download runs in the background, so this polls up to 50 times 100 ms plus settle
        // time, stopping once an intent for another app arrives.
        for (int i = 0; i < 50 && d.outside.isEmpty(); i++) {
            Thread.sleep(100);
            d.settle();
        }
        // The last outside intent is taken as the install request; with none, the index is -1 and
        // the test fails there.
        Intent install = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(d.app.getExternalFilesDir("download"), "update.apk");
        // The saved file must be byte for byte the apk the server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/fengzhan-1.1.14.0.apk")),
                Files.readAllBytes(saved.toPath()));
        // The progress dialog was shown for the download and is closed at its end.
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as the progress dialog when it holds the pb view; each such dialog
            // must be closed by now.
            if (dialog.findViewById(R.id.pb) != null) {
                progressShown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(progressShown);
    }

    @Test
    public void mainOffersTheNewVersionAndInstallsTheDownload() throws Exception {
        SPUtils.put(d.app, "yinsi", 1);
        startLoggedIn("zhangwei", "zw123456");
        String offer = d.screen();
        assertTrue(offer, offer.contains("1.1.14.0") && offer.contains("入库识别品牌更快") && offer.contains("以后再说"));
        d.tap("立即更新");
        assertTrue(logHas("GET /download/fengzhan-1.1.14.0.apk"));
        assertInstalled();
        // The check runs at most every 15 minutes.
        d.back();
        d.start(com.evrovel.fengzhan.ui.SplashActivity.class);
        // The app started twice, yet the log holds one version request, since the second start
        // came within the 15-minute window.
        assertEquals(1, versionChecks());
    }

    @Test
    public void versionScreenOffersTheUpdateOrSaysItIsCurrent() throws Exception {
        loginAdmin();
        openMe("版本信息");
        assertEquals(VersionActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("1.1.13.2"));
        d.tap("立即检查");
        assertTrue(d.screen().contains("1.1.14.0"));
        d.tap("以后再说");
        assertNull(d.openDialog());
        assertFalse(logHas("GET /download/"));

        setVersion("versionName", "1.1.13.2");
        d.tap("立即检查");
        assertEquals("已是最新版本", d.toast());
        assertNull(d.openDialog());
    }

    @Test
    public void aForcedUpdateCannotBeSkipped() throws Exception {
        loginAdmin();
        setVersion("forceBelow", "1.1.14.0");
        openMe("版本信息");
        d.tap("立即检查");
        Dialog offer = d.openDialog();
        assertNotNull(offer);
        assertFalse(d.screen().contains("以后再说"));
        d.back();
        assertTrue(offer.isShowing());
        assertFalse(shadowOf(offer).isCancelableOnTouchOutside());
        d.tap("立即更新");
        assertInstalled();
    }
}
