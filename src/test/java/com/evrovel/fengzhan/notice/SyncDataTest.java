/*
 * Drives the courier-sync screens through the UI and checks what each one lists.
 * SyncDataActivity2, reached by a tap, filters its records by business type, push result and
 * courier, and loads more records when scrolled to the end. SyncDataActivity, started by the host,
 * queries by platform, scene and a saved filter. Each test builds the app with Notices.open and
 * keeps the driver in d, which tearDown stops.
 */
package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.SyncDataActivity;
import com.evrovel.fengzhan.ui.SyncDataActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 28: the courier-sync records, and the older sync query screen the host starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SyncDataTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails partway through a test.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so d is still null if Notices.open threw
        // before returning.
        if (d != null) d.stop();
    }

    @Test
    public void syncRecordsFilterByBusinessResultAndCourier() throws Exception {
        // The empty seed keeps the default records, which include both waybills that the first
        // assertion expects.
        d = Notices.open(seed -> { });
        d.tap("同步记录");
        assertEquals(SyncDataActivity2.class, d.top().getClass());
        String all = d.screen();
        assertTrue(all, all.contains("73123456789012") && all.contains("75987654321098") && all.contains("出库签收"));

        // The business chip opens a menu. Choosing 出库 drops the inbound 入库代签 record.
        d.tap("全部业务");
        d.tap("出库");
        String out = d.screen();
        assertTrue(out, out.contains("JT0012345678901") && out.contains("出库签收"));
        assertFalse(out, out.contains("入库代签"));

        // The chip now carries the chosen label, so it is tapped by that label to choose 全部 and
        // clear the business filter before the result filter is set.
        d.tap("出库");
        d.tap("全部");
        d.tap("全部状态");
        d.tap("失败");
        String failed = d.screen();
        assertTrue(failed, failed.contains("75987654321098") && failed.contains("推送失败"));
        assertFalse(failed, failed.contains("73123456789012"));

        // The courier filter stacks on the 失败 result. The failed 7598… record is a 中通快递 one, so
        // 圆通速递 hides it and 中通快递 brings it back.
        d.tap("全部快递");
        d.tap("圆通速递");
        assertFalse(d.screen().contains("75987654321098"));
        d.tap("圆通速递");
        d.tap("中通快递");
        assertTrue(d.screen().contains("75987654321098"));
    }

    // Ten records to a page: scrolling to the end loads the next page once.
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twelve parcels in stock, each with its inbound push.
        d = Notices.open(seed -> {
            // Replaces the seed's parcel array with an empty one, so the twelve added below are
            // the only parcels.
            seed.add("parcels", new com.google.gson.JsonArray());
            for (int i = 0; i < 12; i++) {
                // The waybills run from 73100000000110 to 73100000000121.
                Notices.parcels(Notices.parcel("731000000001" + (10 + i), "1", "13512340001", 5 + i, null)).accept(seed);
            }
        });
        d.tap("同步记录");
        RecyclerView list = d.top().findViewById(R.id.list);
        // Eleven rows is one page of ten records plus one row that is not a record. After the
        // second page, twelve records plus that row make thirteen.
        assertEquals(11, list.getAdapter().getItemCount());

        // scrollToPosition alone sends no scroll-state change. setScrollState only dispatches when
        // the state differs, so it is forced to SETTLING by reflection, and stopScroll then moves
        // it to idle, which a scroll listener can react to.
        list.scrollToPosition(10);
        d.settle();
        ReflectionHelpers.callInstanceMethod(list, "setScrollState",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_SETTLING));
        list.stopScroll();
        d.settle();
        assertEquals(13, list.getAdapter().getItemCount());
        // Two sync requests: the first page, and the second page loaded by the scroll.
        assertEquals(2, Notices.log(d, "FZ_SYNC_LOG").size());

        // The last page: no further request.
        list.scrollToPosition(12);
        // Position 12 is the last of the thirteen rows. The twelve records are all loaded, so the
        // request count stays at two.
        d.settle();
        ReflectionHelpers.callInstanceMethod(list, "setScrollState",
                ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_SETTLING));
        list.stopScroll();
        d.settle();
        assertEquals(2, Notices.log(d, "FZ_SYNC_LOG").size());
    }

    @Test
    public void olderSyncQueryByPlatformSceneAndFilters() throws Exception {
        d = Notices.open(seed -> { });
        d.start(new Intent(d.app, SyncDataActivity.class));
        // The default scene is 入库, and both inbound records show.
        d.tap("查询");
        String in = d.screen();
        assertTrue(in, in.contains("73123456789012") && in.contains("75987654321098"));

        // The filter dialog's choices take effect only on the next 查询.
        d.tap("筛选");
        d.tap("失败");
        d.tap("中通快递");
        d.tap("保存");
        d.tap("查询");
        String failed = d.screen();
        assertTrue(failed, failed.contains("75987654321098"));
        assertFalse(failed, failed.contains("73123456789012"));

        // 7598… is an inbound record, so the 出库 scene drops it.
        d.tap("场景：入库");
        d.tap("出库");
        d.tap("查询");
        assertFalse(d.screen().contains("75987654321098"));

        // The platform goes to 电商平台 and its label changes. Back on the 入库 scene, 7598… still stays
        // hidden, so the platform narrows the query too.
        d.tap("平台：快递公司");
        d.tap("电商平台");
        assertTrue(d.screen().contains("平台：电商平台"));
        d.tap("场景：出库");
        d.tap("入库");
        d.tap("查询");
        assertFalse(d.screen().contains("75987654321098"));
    }
}
