/*
 * Drives batch inbound end to end from a logged-in home screen opened by Inbound.open. The first
 * test uses the camera screen PlrkActivity2: three parcels are staged by scanning, one row is
 * edited, all are uploaded, and the per-row results are checked, including that a failed row is
 * still there on the next visit. The second sets the device model so the tile opens PlrkActivity,
 * then moves selected rows to another shelf and deletes a row before uploading. The h800dp
 * qualifier gives both tests an 800dp-tall screen.
 */
package com.evrovel.fengzhan.inbound;

import static com.evrovel.fengzhan.inbound.Inbound.await;
import static com.evrovel.fengzhan.inbound.Inbound.log;
import static com.evrovel.fengzhan.inbound.Inbound.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.BillInfoActivity;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.PlrkActivity;
import com.evrovel.fengzhan.ui.PlrkActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Job 11: batch inbound with the local staging list, from the home tile "批量入库". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BatchInboundTest {
    /**
     * Set by each test and stopped after it; it stays null if a test fails before the driver is
     * built.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    /**
     * Counts rows by splitting the screen dump on "#bill ", e.g. two rows give three parts, hence
     * the minus one. Inbound.await gives up silently after its settles, so a missing row shows up
     * in a later assertion.
     */
    private void scanAndWait(String waybill, int rows) {
        d.scan(waybill);
        await(d, () -> d.screen().split("#bill ").length - 1 == rows);
    }

    /** Camera: parcels staged as scanned, one edited, all uploaded in one go with the per-row result. */
    @Test
    public void stagesEditsAndUploadsWithTheCamera() throws Exception {
        d = Inbound.open();
        d.tap("批量入库");
        assertEquals(PlrkActivity2.class, d.top().getClass());
        d.tap("圆通速递");
        assertEquals("圆通速递", text(d, "tvTitle"));
        d.tap("tvTitle");
        d.tap("中通快递");
        // The shelf must be scanned first; each staged row then gets shelf plus the waybill's last
        // four digits, e.g. 02-0301 and 73100000000011 give 02-0301-0011.
        d.scan("02-0301");
        scanAndWait("73100000000011", 1);
        scanAndWait("73100000000022", 2);
        // 73123456789012 is in stock already; the server knows its phone from that parcel.
        scanAndWait("73123456789012", 3);
        // Scanning a waybill already staged adds no row and only toasts.
        d.scan("73100000000022");
        assertEquals("重复录入", d.toast());

        d.tap("73100000000022");
        assertEquals(BillInfoActivity.class, d.top().getClass());
        // A seven-digit phone is refused on save; the full eleven digits below are accepted.
        d.type("phone_edit_back", "1371234");
        d.tap("保存");
        assertEquals("请输入正确的手机号", d.toast());
        d.type("phone_edit_back", "13712349999");
        // The new shelf replaces only the shelf part of the pick code, so 0022 keeps its tail:
        // 02-0302-0022.
        d.type("huojia_edit", "02-0302");
        d.tap("保存");
        assertEquals(PlrkActivity2.class, d.top().getClass());
        String screen = d.screen();
        assertTrue(screen, screen.contains("#phone 13712349999"));
        assertTrue(screen, screen.contains("#qujianma 02-0302-0022"));

        d.tap("全部入库");
        await(d, () -> d.toast() != null && d.toast().startsWith("全部运单"));
        // Three rows, two stored; the failed one is the waybill already in stock, which stays
        // listed with its status while the stored 0011 row leaves the list.
        assertEquals("全部运单：3   入库成功：2   入库失败1", d.toast());
        assertTrue(log(d, "SMS to 13712349999").get(0).contains("取件码02-0302-0022"));
        assertTrue(log(d, "SMS to 13512340001").get(0).contains("取件码02-0301-0011"));
        screen = d.screen();
        assertTrue(screen, screen.contains("#bill 73123456789012"));
        assertTrue(screen, screen.contains("#status 运单已入库"));
        assertFalse(screen, screen.contains("#bill 73100000000011"));

        // Leaving keeps the failed row in the staging list; it is there again on the next visit.
        d.back();
        // With a row still staged, back asks before leaving.
        assertEquals("数据未入库，是否离开？", text(d, "message"));
        d.tap("确认");
        assertEquals(MainActivity.class, d.top().getClass());
        d.tap("批量入库");
        d.tap("中通快递");
        await(d, () -> d.screen().contains("#bill 73123456789012"));
        // Exactly one row is reloaded, the failed one.
        assertEquals(1, d.screen().split("#bill ").length - 1);
    }

    /** X9: selected rows moved to another shelf, one row deleted, and the leave question. */
    @Test
    public void movesSelectedRowsAndDeletesOnTheX9() throws Exception {
        // The model must be set before the app starts; with it the tile opens PlrkActivity instead
        // of PlrkActivity2.
        ShadowBuild.setModel("X9");
        d = Inbound.open();
        d.tap("批量入库");
        assertEquals(PlrkActivity.class, d.top().getClass());
        d.tap("中通快递");
        d.scan("02-0401");
        scanAndWait("73100000000077", 1);
        scanAndWait("73100000000088", 2);
        // The upload button's label carries the number of staged rows.
        assertEquals("全部入库（2）", text(d, "num"));

        d.tap("编辑");
        d.tap("批量修改");
        // Batch edit refuses when no row is selected; the tap on the waybill below selects it in
        // edit mode.
        assertEquals("无选中运单", d.toast());
        d.tap("73100000000077");
        d.tap("批量修改");
        d.tap("保存");
        // An empty shelf is refused on save.
        assertEquals("货架号不能未空", d.toast());
        d.type("huojiahao", "02-0402");
        d.tap("保存");
        String screen = d.screen();
        assertTrue(screen, screen.contains("#qujianma 02-0402-0077"));
        // Only the selected row moved; the other keeps shelf 02-0401.
        assertTrue(screen, screen.contains("#qujianma 02-0401-0088"));
        d.back();

        d.tap("del");
        d.tap("删除");
        // After the delete is confirmed, one row is left and the button count follows.
        assertEquals(1, d.screen().split("#bill ").length - 1);
        assertEquals("全部入库（1）", text(d, "num"));
        d.back();
        // Cancelling the leave question keeps the screen open.
        d.tap("取消");
        assertEquals(PlrkActivity.class, d.top().getClass());
        d.tap("num");
        await(d, () -> d.toast() != null && d.toast().startsWith("全部运单"));
        assertEquals("全部运单：1   入库成功：1   入库失败0", d.toast());
        // The newest row (0088) was deleted; the moved one went in with its new pick code.
        assertTrue(log(d, "SMS to 13612340077").get(0).contains("取件码02-0402-0077"));
        assertTrue(log(d, "SMS to 13612340088").isEmpty());
        // A second upload on the now empty list only toasts.
        d.tap("num");
        assertEquals("无数据", d.toast());
    }
}
