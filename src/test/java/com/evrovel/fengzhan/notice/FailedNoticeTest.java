/*
 * Covers the failed-notice list (ErrorSmsActivity) and the failed-push list (ErrorPushActivity),
 * each opened from the home tab. Every test seeds extra parcels through Notices, ticks list rows
 * by their shown text, and checks the result in the toast, the list and the server log. Resend,
 * mark as offline, repush, courier change and problem-parcel delete all act on the ticked rows
 * only; with nothing ticked they toast and stop. The home counters are read again afterwards to
 * check the SMS balance and the failed count.
 */
package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.ErrorPushActivity;
import com.evrovel.fengzhan.ui.ErrorSmsActivity;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 26 and 27: failed notices (resend, handled offline) and failed pushes to the courier. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class FailedNoticeTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    @Test
    public void failedNoticesAreResentOrMarkedOffline() throws Exception {
        // One extra parcel with a failed SMS notice (status -1), stocked 3 hours ago.
        d = Notices.open(Notices.parcels(Notices.parcel("73111122223333", "1", "13512340001", 3, -1)));
        // Two failed notices: the one just added and the seed's YT1234567890123.
        assertTrue(d.screen(), d.screen().contains("#sms_left 1260") && d.screen().contains("#sms_error 2"));
        d.tap("通知统计");
        assertEquals(ErrorSmsActivity.class, d.top().getClass());
        String list = d.screen();
        // This list groups waybills in fours. 73123456789012 is absent because its notice was
        // sent.
        assertTrue(list, list.contains("7311 1122 2233 33") && list.contains("YT12 3456 7890 123"));
        assertFalse(list, list.contains("7312 3456 7890 12"));

        d.tap("批量操作");
        d.tap("重新发送");
        // With nothing ticked, the resend only toasts.
        assertEquals("无选中数据", d.toast());

        Notices.tick(d, "7311 1122 2233 33");
        assertTrue(d.screen().contains("已选1个"));
        d.tap("批量操作");
        d.tap("重新发送");
        // Exactly one SMS log line, and the row leaves the list.
        assertEquals(1, Notices.log(d, "SMS to 13512340001").size());
        assertFalse(d.screen().contains("7311 1122 2233 33"));

        // The customer asked for phone calls: the resend fails and the notice stays; called by
        // phone, it is marked as handled offline.
        Notices.tick(d, "YT12 3456 7890 123");
        d.tap("批量操作");
        d.tap("重新发送");
        // The server refuses this resend and its reason ends the toast; the row stays.
        assertEquals("发送失败：客户要求电话通知", d.toast());
        assertTrue(d.screen().contains("YT12 3456 7890 123"));
        d.tap("批量操作");
        d.tap("已线下通知");
        // Marking it offline sends nothing and removes the row.
        assertFalse(d.screen().contains("YT12 3456 7890 123"));

        // The home tab counts follow: the SMS of two parts was paid, no failed notice is left.
        d.back();
        assertTrue(d.screen(), d.screen().contains("#sms_left 1258") && d.screen().contains("#sms_error 0"));
        d.tap("通知");
        d.tap("YT1234567890123");
        String detail = d.screen();
        // The detail names the channel as 线下 and charges nothing for it.
        assertTrue(detail, detail.contains("入库通知(线下)") && detail.contains("免费"));
    }

    // A failed notice opens its parcel; after the phone is corrected there, the resend goes to the
    // new number.
    @Test
    public void correctedPhoneIsUsedByTheResend() throws Exception {
        // A masked number such as "135****0009" cannot receive the resend until it is corrected.
        d = Notices.open(Notices.parcels(Notices.parcel("YT9999888877776", "2", "135****0009", 4, -1)));
        d.tap("通知统计");
        d.tap("YT99 9988 8877 776");
        assertEquals(NotifyInfoActivity.class, d.top().getClass());
        // getMethod finds only public methods, so this fails if showPhoneEdit stops being public
        // or its View parameter changes; the null view stands for the button.
        d.top().getClass().getMethod("showPhoneEdit", android.view.View.class).invoke(d.top(), (Object) null);
        d.settle();
        d.type("手机号", "13512340009");
        d.tap("确定");
        assertEquals("执行成功", d.toast());
        // After the save the screen goes back to the failed list.
        assertEquals(ErrorSmsActivity.class, d.top().getClass());

        Notices.tick(d, "YT99 9988 8877 776");
        d.tap("批量操作");
        d.tap("重新发送");
        // The resend goes to the corrected number and not to the masked one.
        assertEquals(1, Notices.log(d, "SMS to 13512340009").size());
        assertFalse(d.screen().contains("YT99 9988 8877 776"));
    }

    /**
     * A parcel signed out an hour ago whose outbound push failed (outSyncStatus -1).
     */
    private static final String OUT_FAILED = "{\"waybillCode\":\"4698765432101\",\"expressId\":\"4\",\"userPhone\":\"13512340001\","
            + "\"shelfCode\":\"03-0102\",\"hoursAgo\":20,\"waybillStatus\":2,\"outHoursAgo\":1,\"outSyncStatus\":-1}";
    /**
     * A parcel whose inbound push failed (inSyncStatus -1) under expressId 3.
     */
    private static final String NO_PARTNER = "{\"waybillCode\":\"771234567890123\",\"expressId\":\"3\",\"userPhone\":\"13512340003\","
            + "\"shelfCode\":\"03-0103\",\"hoursAgo\":5,\"inSyncStatus\":-1}";

    @Test
    public void failedPushesAreRepushed() throws Exception {
        d = Notices.open(Notices.parcels(OUT_FAILED, NO_PARTNER));
        d.tap("推送失败");
        assertEquals(ErrorPushActivity.class, d.top().getClass());
        String list = d.screen();
        // Three rows: both seeded here plus 7598 7654 3210 98 from the base seed.
        assertTrue(list, list.contains("7598 7654 3210 98") && list.contains("4698 7654 3210 1") && list.contains("7712 3456 7890 123"));

        d.tap("批量操作");
        // On this screen 批量操作 does the repush itself, so with nothing ticked it only toasts.
        assertEquals("无选中数据", d.toast());

        Notices.tick(d, "7598 7654 3210 98");
        Notices.tick(d, "4698 7654 3210 1");
        assertTrue(d.screen().contains("已选2个"));
        d.tap("批量操作");
        assertEquals("重推成功", d.toast());
        // One repush line per ticked row, each answered with 200.
        assertEquals(2, Notices.log(d, "FZ_SYNC_REPUSH emp=1 -> 200").size());
        list = d.screen();
        assertFalse(list, list.contains("7598 7654 3210 98") || list.contains("4698 7654 3210 1"));

        // No partner account for this brand: the push fails again and says why.
        Notices.tick(d, "7712 3456 7890 123");
        d.tap("更多操作");
        d.tap("重新推送");
        assertEquals("重推失败：未开通该快递品牌合作", d.toast());
        d.tap("选择时间");
        // Widening the date range to every date shows the row again with its stored fail reason.
        d.tap("所有日期");
        assertTrue(d.screen().contains("未开通该快递品牌合作"));
    }

    // The other ways to handle a failed push: delete it as a problem parcel, or inbound it again
    // under another courier.
    @Test
    public void failedPushIsDeletedOrInboundUnderAnotherCourier() throws Exception {
        d = Notices.open(Notices.parcels(NO_PARTNER));
        d.tap("推送失败");
        Notices.tick(d, "7712 3456 7890 123");
        d.tap("更多操作");
        d.tap("修改快递公司");
        d.tap("韵达快递");
        d.tap("确定");
        // Choosing another courier and confirming takes the parcel in again, and it leaves the
        // failed list.
        assertEquals("执行成功", d.toast());
        assertFalse(d.screen().contains("7712 3456 7890 123"));

        Notices.tick(d, "7598 7654 3210 98");
        d.tap("更多操作");
        d.tap("问题件");
        d.tap("确定");
        // As a problem parcel the row is deleted instead of repushed.
        assertEquals("删除成功", d.toast());
        assertFalse(d.screen().contains("7598 7654 3210 98"));
    }
}
