/*
 * Drives the app's inbound flow on Robolectric through an AppDriver and checks how held-back
 * parcels reach the pending list (DrkActivity) and leave it. Four scans each end a different way:
 * refused outright, held for a phone call, a privacy waybill, and a landline. The pending list is
 * then filtered, marked as told, dialled, taken in singly and in a batch with one failure, and
 * finally emptied. Each step relies on the state the earlier steps left on the same driver. The
 * rows helper counts rows in the screen dump, and lookUp waits on the server log.
 */
package com.evrovel.fengzhan.inbound;

import static com.evrovel.fengzhan.inbound.Inbound.await;
import static com.evrovel.fengzhan.inbound.Inbound.log;
import static com.evrovel.fengzhan.inbound.Inbound.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.DrkActivity;
import com.evrovel.fengzhan.ui.MainActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12 and the block rules of job 10: parcels held back at inbound, then taken in from "待入库". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PendingInboundTest {
    /**
     * Created by each test and stopped after it; it stays null if the test fails before
     * assignment.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        // The null check keeps a failure inside open from also throwing in the teardown.
        if (d != null) d.stop();
    }

    private int rows() {
        // Counts the "#bill " markers in the screen dump: split gives one more piece than there
        // are markers, so "a#bill x#bill y" gives 3 pieces and 2 rows.
        return d.screen().split("#bill ").length - 1;
    }

    /** Scans a waybill and waits for the phone look-up to end. */
    private void lookUp(String waybill) {
        // The count is taken before the scan, so the wait below needs a new look-up line and not
        // one left by an earlier scan.
        int before = log(d, "FZ_WAYBILL_PHONE").size();
        d.scan(waybill);
        // It also waits for the progress dialog to close, since the dialog can still be up after
        // the server has logged the look-up; the cast fails if a non-BaseActivity is on top.
        await(d, () -> log(d, "FZ_WAYBILL_PHONE").size() > before && !((BaseActivity) d.top()).progressDialog.isShowing());
    }

    @Test
    public void holdsParcelsBackAndTakesThemInLater() throws Exception {
        // Another device has already taken 73100000000055 in.
        d = Inbound.open(seed -> seed.getAsJsonArray("parcels").add(JsonParser.parseString(
                "{\"waybillCode\":\"73100000000055\",\"expressId\":\"1\",\"userPhone\":\"13512340002\",\"shelfCode\":\"03-0101\",\"hoursAgo\":1}")));
        // A shelf code is scanned first; the waybill scans that follow are stocked against it.
        d.tap("入库");
        d.scan("02-0501");
        // 吴芳 refuses parcels at the station: nothing is stored.
        lookUp("73100000000066");
        d.tap("入库");
        assertEquals("禁止代收", d.toast());
        // 刘洋 wants a phone call first: held back.
        lookUp("73100000000055");
        d.tap("入库");
        assertTrue(text(d, "textView24").contains("必须电话通知"));
        d.tap("放入待入库");
        // A privacy waybill: its virtual number cannot get an SMS.
        lookUp("73100000000044");
        assertTrue(text(d, "textView24").contains("菜鸟隐私单"));
        d.tap("确定");
        // No number known: a landline typed instead.
        lookUp("73100000000099");
        d.tap("phone_edit_tv");
        d.type("zuoji_edit", "057188123456");
        d.tap("入库");
        assertTrue(text(d, "textView24").contains("固话运单"));
        d.tap("确定");
        // None of the four scans reached the stock-in call: one was refused and three went to the
        // pending list.
        assertTrue(log(d, "FZ_STOCK_IN").isEmpty());

        d.back();
        d.tap("入库");
        d.scan("02-0501");
        // No lookUp here: a waybill already pending is stopped with a toast instead of being
        // looked up again.
        d.scan("73100000000044");
        assertEquals("已录入，在待入库列表", d.toast());
        d.back();
        assertEquals(MainActivity.class, d.top().getClass());

        d.tap("待入库");
        assertEquals(DrkActivity.class, d.top().getClass());
        // Three rows: 0055, 0044 and 0099. The refused 0066 never became pending.
        await(d, () -> rows() == 3);
        String screen = d.screen();
        assertTrue(screen, screen.contains("#reason 电话通知") && screen.contains("#reason 菜鸟隐私单") && screen.contains("#reason 固话运单"));

        // The filter matches part of the waybill, so "0044" leaves one row.
        d.type("danhao", "0044");
        assertEquals(1, rows());
        d.tap("标记为已通知");
        assertEquals("已通知", text(d, "status"));
        d.tap("拨打电话");
        // The dial intents are collected in d.outside; the last entry is the one just sent.
        Intent dial = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:17055550044", dial.getDataString());
        d.tap("单件入库");
        await(d, () -> "入库成功".equals(d.toast()));
        assertEquals(1, log(d, "FZ_STOCK_IN").size());
        // Marked as told by phone: no SMS.
        assertTrue(log(d, "SMS to 17055550044").isEmpty());
        d.type("danhao", "");
        assertEquals(2, rows());
        // After its single inbound, 0044 has left the pending list.
        assertFalse(d.screen().contains("73100000000044"));

        d.tap("批量入库");
        d.tap("入库");
        assertEquals("无选中运单", d.toast());
        d.tap("全选");
        d.tap("入库");
        await(d, () -> d.openDialog() != null);
        // Of the two rows left, 0055 fails because the seed records it as already stocked by
        // another device, and 0099 succeeds.
        assertEquals("2", text(d, "total"));
        assertEquals("1", text(d, "success"));
        assertEquals("1", text(d, "fail"));
        d.tap("知道了");
        screen = d.screen();
        assertEquals(screen, 1, rows());
        // The failed row stays on the list with its reason shown in fail_tv.
        assertTrue(screen, screen.contains("#fail_tv 运单已入库"));

        d.back();
        d.tap("批量删除");
        d.tap("全选");
        d.tap("删除");
        // 删除 is tapped twice; the list is only empty after the second tap.
        d.tap("删除");
        assertEquals(0, rows());
        d.back();
        d.back();
        assertEquals(MainActivity.class, d.top().getClass());
        d.tap("待入库");
        // No row count can be awaited when the list is empty, so the screen is settled instead.
        d.settle();
        assertEquals(0, rows());
    }
}
