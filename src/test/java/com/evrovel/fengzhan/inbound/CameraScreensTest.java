/*
 * Covers the OCR inbound tile, the rule that inbound tiles need at least one partner courier, and
 * ScanActivity2 opened directly by the driver. The first two tests start from a logged-in home
 * screen through Inbound.open, the second with the seed's partner list emptied. The third builds a
 * bare AppDriver with no login and checks how shelf, waybill and phone combine into list rows,
 * including completing a masked phone and skipping a repeated waybill.
 */
package com.evrovel.fengzhan.inbound;

import static com.evrovel.fengzhan.inbound.Inbound.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.PhoneOcrActivity;
import com.evrovel.fengzhan.ui.ScanActivity2;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OCR inbound tile (PhoneOcrActivity) and the older camera inbound screen ScanActivity2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CameraScreensTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    @Test
    public void ocrTileOpensTheCameraScreen() throws Exception {
        d = Inbound.open();
        d.tap("识别入库");
        assertEquals(PhoneOcrActivity.class, d.top().getClass());
        // The camera view must be showing, and a scan leaves the screen open.
        assertTrue(d.top().findViewById(R.id.dbv).isShown());
        d.scan("73100000000011");
        assertEquals(PhoneOcrActivity.class, d.top().getClass());
        d.back();
        assertEquals(MainActivity.class, d.top().getClass());
    }

    @Test
    public void inboundTilesNeedAPartnerCourier() throws Exception {
        // The seed's partner list is replaced by an empty array, so the inbound tiles toast
        // instead of opening.
        d = Inbound.open(seed -> seed.add("partners", new JsonArray()));
        d.tap("识别入库");
        assertEquals("请添加合作快递公司", d.toast());
        d.tap("入库");
        d.tap("批量入库");
        assertEquals("请添加合作快递公司", d.toast());
        assertEquals(MainActivity.class, d.top().getClass());
    }

    /** Started by the host: shelf and waybill scanned, phone typed; a masked phone is completed. */
    @Test
    public void scanScreenAddsCompleteEntries() throws Exception {
        // A bare driver: default seed, no login, and the screen is started directly.
        d = new AppDriver();
        d.start(ScanActivity2.class);
        d.scan("73100000000011");
        // A waybill before any shelf only sets the tip.
        assertEquals("请先扫描货架号", text(d, "tips"));
        d.scan("05-3");
        assertEquals("05-3", text(d, "huojia_edit"));
        d.type("phone_edit_front", "1351234");
        d.type("phone_edit_back", "0001");
        // The row joins shelf and waybill tail (05-3-0011) and the two phone fields (1351234 +
        // 0001); the waybill field is then cleared for the next scan.
        d.scan("73100000000011");
        String screen = d.screen();
        assertTrue(screen, screen.contains("#qujianma 05-3-0011"));
        assertTrue(screen, screen.contains("#phone 13512340001"));
        assertEquals("", text(d, "danhao_edit"));

        // A masked front part makes the screen ask for the hidden digits; typing 1234 completes
        // 135 + 1234 + 0005 into 13512340005.
        d.type("phone_edit_front", "135****");
        d.type("phone_edit_back", "0005");
        d.scan("73100000000033");
        assertTrue(text(d, "tips").startsWith("脱敏号码：135****0005"));
        d.type("edit", "1234");
        d.tap("保存");
        screen = d.screen();
        assertTrue(screen, screen.contains("#qujianma 05-3-0033"));
        assertTrue(screen, screen.contains("#phone 13512340005"));

        d.type("phone_edit_front", "1351234");
        d.type("phone_edit_back", "0001");
        d.scan("73100000000011");
        // Rescanning a waybill already listed leaves two rows.
        assertEquals(2, d.screen().split("#bill ").length - 1);
    }
}
