/*
 * Drives three shelf screens through AppDriver: moving scanned parcels to another shelf
 * (YikuActivity), counting a shelf and signing out what was not found (PankuActivity), and sending
 * pickup reminders (CqActivity). Each test seeds the server through Station.open, then scans,
 * types and taps, and checks toasts, screen text and the server's log, which records moves,
 * sign-outs and text messages. Some tests change the server mid-flow with direct RetrofitClient
 * calls, so the app acts on a list that is out of date. tearDown stops the driver after each test.
 */
package com.evrovel.fengzhan.stock;

import static com.evrovel.fengzhan.stock.Station.parcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.CqActivity;
import com.evrovel.fengzhan.ui.CqSettingActivity;
import com.evrovel.fengzhan.ui.PankuActivity;
import com.evrovel.fengzhan.ui.YikuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Jobs 18 (move to another shelf), 19 (stocktaking) and 20 (urge pickup), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ShelfTest {
    /**
     * Assigned in each test by Station.open and stopped in tearDown, so every test starts a fresh
     * host on its own seed.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        d.stop();
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /**
     * Joins every server log line with newlines, so one contains call can match a message anywhere
     * in the log.
     */
    private String log() {
        return String.join("\n", d.server.log());
    }

    /** On the X9, with its hardware scanner. */
    @Test
    public void movesScannedParcelsToTheScannedShelf() throws Exception {
        // Set before Station.open so the host starts with this model already reported by
        // Build.MODEL.
        ShadowBuild.setModel("X9");
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5),
                parcel("SF1000000000002", "6", "13512340001", "03-0101", 6));
        d.tap("移库");
        assertEquals(YikuActivity.class, d.top().getClass());
        // The shelf goes in first; the waybill scans that follow are placed on it.
        d.scan("04-0101");
        d.scan("SF1000000000001");
        d.scan("SF1000000000002");
        // Pick codes are expected as the shelf followed by the waybill's last four digits:
        // SF1000000000001 on 04-0101 gives 04-0101-0001.
        assertTrue(d.screen().contains("取件码：04-0101-0001"));
        assertTrue(d.screen().contains("取件码：04-0101-0002"));
        d.scan("SF1000000000001");
        assertEquals("运单号重复！", d.toast());
        // Submits the batch; the result dialog counts both rows as moved, 2 of 2.
        d.tap("移库");
        assertEquals("2", text("total"));
        assertEquals("2", text("success"));
        assertEquals("0", text("fail"));
        d.tap("知道了");
        assertFalse(d.screen().contains("SF1000000000001"));
        // The customer gets the new pick code.
        assertTrue(log().contains("SMS to 13512340001: 【阳光花园驿站】您的顺丰速运包裹(尾号0001)已到阳光花园12幢底商3号，取件码04-0101-0001"));
    }

    @Test
    public void moveChecksTheShelfTheParcelsAndThePickCodes() throws Exception {
        // YT1000000000001 already sits on 04-0101 with pick code 04-0101-0001, the code
        // SF1000000000001 would get there.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5),
                parcel("YT1000000000001", "2", "13512340009", "04-0101", 6));
        d.tap("移库");
        d.scan("SF1000000000001");
        assertEquals("请先录入货架号", d.toast());
        d.enter("huojia_edit");
        assertEquals("请输入货架号", d.toast());
        // A shelf without its leading zero is refused, as 3-0101 is in the stocktaking test.
        d.type("huojia_edit", "4-01");
        d.enter("huojia_edit");
        assertEquals("货架号不正确", d.toast());
        d.scan("04-0101");
        d.scan("abc");
        assertEquals("非运单条码", d.toast());
        d.scan("JT0012345678901");
        assertEquals("包裹已操作出库", d.toast());
        d.scan("SF1999999999999");
        assertEquals("包裹未入库", d.toast());

        // 04-0101-0001 is taken on that shelf: that move fails and its row stays with the reason.
        d.scan("SF1000000000001");
        // A typed waybill confirmed with enter is handled like a scan.
        d.type("danhao_edit", "73123456789012");
        d.enter("danhao_edit");
        // 4612345678901 on 04-0101 gets 04-0101-8901, then is removed with its del button and
        // save, so only two rows reach the batch.
        d.scan("4612345678901");
        assertTrue(d.screen().contains("取件码：04-0101-8901"));
        Station.row(d.find("list"), "4612345678901").findViewById(R.id.del).performClick();
        d.settle();
        d.tap("save");
        assertFalse(d.screen().contains("4612345678901"));
        // Of the two rows, 73123456789012 moves and SF1000000000001 fails on the taken pick code,
        // hence total 2, success 1, fail 1.
        d.tap("移库");
        assertEquals("2", text("total"));
        assertEquals("1", text("success"));
        assertEquals("1", text("fail"));
        d.tap("知道了");
        assertTrue(d.screen().contains("失败原因：取件码04-0101-0001已被运单YT1000000000001占用"));
        assertFalse(d.screen().contains("73123456789012"));
    }

    @Test
    public void takesStockOfAShelf() throws Exception {
        // Three parcels on 03-0101 and a fourth booked on 03-0102, which is found on 03-0101
        // later.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5),
                parcel("SF1000000000002", "6", "13512340001", "03-0101", 6),
                parcel("SF1000000000003", "6", "13512340001", "03-0101", 7),
                parcel("SF1000000000004", "6", "13512340001", "03-0102", 8));
        d.tap("盘库");
        assertEquals(PankuActivity.class, d.top().getClass());
        d.scan("03-0101");
        assertEquals("在库：3，盘点：0", text("panku_num"));
        d.scan("SF1000000000001");
        // The repeated scan of the same waybill does not count again: counted stays at 1.
        d.scan("SF1000000000001");
        assertEquals("在库：3，盘点：1", text("panku_num"));
        assertTrue(d.screen().contains("已盘点"));

        // Found here but booked on another shelf: moved here, with the pick code of this shelf.
        d.scan("SF1000000000004");
        assertEquals("当前运单应在货架：03-0102，是否移库？", text("textView24"));
        d.tap("移库");
        // Moving the fourth parcel here raises in stock from 3 to 4 and counts it, so counted
        // becomes 2.
        assertEquals("在库：4，盘点：2", text("panku_num"));
        assertTrue(d.screen().contains("03-0101-0004"));
        assertTrue(log().contains("moved SF1000000000004 from shelf 03-0102 to 03-0101"));

        // Those not found are signed out.
        d.tap("盘点出库");
        // 0002 and 0003 were never scanned; those two are what the sign-out takes.
        assertEquals("货架03-0101剩余未盘点2件，确认出库？", text("textView24"));
        d.tap("出库");
        assertTrue(d.screen().contains("已出库"));
        assertTrue(log().contains("batch sign-out by 张伟: 2 of 2"));
        // A second 盘点出库 with nothing left uncounted is refused.
        d.tap("盘点出库");
        assertEquals("已盘点完成", d.toast());

        // The server agrees: a new count of the shelf lists the two that are still there.
        d.scan("03-0101");
        assertEquals("在库：2，盘点：0", text("panku_num"));
    }

    @Test
    public void stocktakingChecksItsInput() throws Exception {
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5),
                parcel("SF1000000000002", "6", "13512340001", "03-0101", 6));
        d.tap("盘库");
        d.scan("SF1000000000001");
        assertEquals("请先录入货架号", d.toast());
        d.enter("huojia_edit");
        assertEquals("请输入货架号", d.toast());
        d.type("huojia_edit", "3-0101");
        d.enter("huojia_edit");
        assertEquals("货架号不正确", d.toast());
        d.type("huojia_edit", "03-0101");
        d.enter("huojia_edit");
        assertEquals("在库：2，盘点：0", text("panku_num"));
        d.scan("JT0012345678901");
        assertEquals("此运单已出库", d.toast());
        d.type("danhao_edit", "SF1999999999999");
        d.enter("danhao_edit");
        assertEquals("运单信息不存在", d.toast());

        // A row taken off the count is not signed out at the end.
        android.view.View row = Station.row(d.find("list"), "SF1000000000002");
        // Clicking the row and saving drops SF1000000000002, so of 2 in stock and 0 counted only 1
        // is left to sign out.
        row.performClick();
        d.settle();
        d.tap("save");
        d.tap("盘点出库");
        assertEquals("货架03-0101剩余未盘点1件，确认出库？", text("textView24"));
    }

    @Test
    public void urgesTheScannedParcels() throws Exception {
        // 73123456789012 is not added here; it comes from the base seed, where its pick code is
        // 01-0101-9012.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5));
        d.tap("催取");
        assertEquals(CqActivity.class, d.top().getClass());
        d.scan("73123456789012");
        d.scan("SF1000000000001");
        // The button label carries the number of queued waybills.
        assertEquals("发送催取（2）", text("num"));
        d.scan("73123456789012");
        assertEquals("运单号重复！", d.toast());
        d.scan("JT0012345678901");
        assertEquals("此运单已出库", d.toast());
        d.type("danhao", "SF1999999999999");
        d.enter("danhao");
        assertEquals("运单信息不存在", d.toast());
        d.tap("发送催取");
        // After a successful send the queue empties, and each customer gets a text with the pick
        // code and the hours in station.
        assertEquals("催取成功", d.toast());
        assertEquals("发送催取（0）", text("num"));
        assertTrue(log().contains("SMS to 13512340001: 【阳光花园驿站】您的中通快递包裹(取件码01-0101-9012)已在站1小时"));
        assertTrue(log().contains("SMS to 13512340001: 【阳光花园驿站】您的顺丰速运包裹(取件码03-0101-0001)已在站5小时"));

        d.tap("催取设置");
        assertEquals(CqSettingActivity.class, d.top().getClass());
        assertEquals("催取设置", text("tvTitle"));
    }

    @Test
    public void urgeIsRefusedWhenAParcelLeftMeanwhile() throws Exception {
        d = Station.open();
        d.tap("催取");
        d.scan("73123456789012");
        d.scan("4612345678901");
        // Signs 73123456789012 out directly through the API while it is queued, so the app sends
        // with a stale list.
        assertEquals(200, RetrofitClient.getClient().chuku("73123456789012", "1").execute().body().getCode());
        d.tap("发送催取");
        // The refusal covers the whole send: the queue keeps both rows and no text reaches
        // 13512340003 either.
        assertEquals("运单73123456789012已出库，无法催取", d.toast());
        assertEquals("发送催取（2）", text("num"));
        assertFalse(log().contains("SMS to 13512340003"));
        // 清空 empties both the counter and the list's adapter.
        d.tap("清空");
        assertEquals("发送催取（0）", text("num"));
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) d.top().findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
