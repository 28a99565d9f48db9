package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.NotifyInfoActivity2;
import com.evrovel.fengzhan.ui.NotifyListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Job 24: the notice tab, the notice list and one notice's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NoticeListTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    // A failed notice of a customer with a full mobile number, and one of a masked number.
    private void open() throws Exception {
        d = Notices.open(Notices.parcels(Notices.parcel("73111122223333", "1", "13512340001", 3, -1),
                Notices.parcel("YT9999888877776", "2", "135****0009", 4, -1)));
    }

    @Test
    public void noticeTabListsFiltersOpensCallsAndResends() throws Exception {
        open();
        d.tap("通知");
        String all = d.screen();
        assertTrue(all, all.contains("73123456789012") && all.contains("73111122223333") && all.contains("4612345678901"));

        d.tap("全部结果");
        d.tap("发送失败");
        String failed = d.screen();
        assertTrue(failed, failed.contains("73111122223333") && failed.contains("YT1234567890123") && failed.contains("YT9999888877776"));
        assertFalse(failed, failed.contains("73123456789012"));

        d.tap("全部方式");
        d.tap("微信");
        assertFalse(d.screen().contains("73111122223333"));
        d.tap("微信");
        d.tap("短信");
        assertTrue(d.screen().contains("73111122223333"));

        d.tap("73111122223333");
        assertEquals(NotifyInfoActivity2.class, d.top().getClass());
        String detail = d.screen();
        assertTrue(detail, detail.contains("入库通知(短信)") && detail.contains("计费2条") && detail.contains("13512340001"));
        d.tap("拨打电话");
        Intent dial = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13512340001", dial.getDataString());

        d.tap("重新发送");
        assertEquals("重试成功", d.toast());
        assertEquals(1, Notices.log(d, "SMS to 13512340001").size());
        d.back();
        d.tap("发送失败");
        d.tap("发送失败");
        assertFalse(d.screen().contains("73111122223333"));
    }

    // The server decides a resend from the data: a masked number or a customer who asked for phone
    // calls only keep the notice failed and the reason is shown; the notice of a parcel signed out
    // meanwhile is set aside; a sent notice shows no resend.
    @Test
    public void resendThatCannotGoOutShowsTheReason() throws Exception {
        d = Notices.open(Notices.parcels(Notices.parcel("YT9999888877776", "2", "135****0009", 4, -1),
                "{\"waybillCode\":\"JT0099887766554\",\"expressId\":\"5\",\"userPhone\":\"13512340001\","
                        + "\"shelfCode\":\"03-0104\",\"hoursAgo\":10,\"waybillStatus\":2,\"outHoursAgo\":1,\"notice\":-1}"));
        d.tap("通知");
        d.tap("JT0099887766554");
        d.tap("重新发送");
        assertEquals("发送失败：包裹已不在库", d.toast());
        d.back();
        d.tap("全部结果");
        d.tap("全部结果");
        assertTrue(d.screen().contains("已出库(错删)忽略"));
        d.tap("YT9999888877776");
        d.tap("重新发送");
        assertEquals("发送失败：手机号无效", d.toast());
        d.back();
        d.tap("YT1234567890123");
        d.tap("重新发送");
        assertEquals("发送失败：客户要求电话通知", d.toast());
        assertTrue(Notices.log(d, "SMS to").isEmpty());
        d.back();
        d.tap("73123456789012");
        assertFalse(d.screen().contains("重新发送"));
    }

    // Search mode: the query is matched in waybill, phone and pick code; a query the search rules
    // refuse sends nothing; an X9 scan fills the query; cancel goes back to the filters.
    @Test
    public void searchModeFindsByQueryAndScan() throws Exception {
        ShadowBuild.setModel("X9");
        open();
        d.tap("通知");
        d.tap("搜索");
        d.type("query_text", "0002");
        d.enter("query_text");
        String found = d.screen();
        assertTrue(found, found.contains("YT1234567890123"));
        assertFalse(found, found.contains("73123456789012"));

        int queries = Notices.log(d, "FZ_NOTICE_QUERY").size();
        d.type("query_text", "1-");
        d.enter("query_text");
        assertEquals("不符合查询规则", d.toast());
        assertEquals(queries, Notices.log(d, "FZ_NOTICE_QUERY").size());

        d.scan("4612345678901");
        assertTrue(d.screen().contains("#query_text [4612345678901]"));
        assertFalse(d.screen().contains("YT1234567890123"));

        d.tap("取消");
        assertTrue(d.screen().contains("73123456789012"));
    }

    // The home tile's notice list: status filter and a day from the date list.
    @Test
    public void notifyListFromHomeFiltersByStatusAndDay() throws Exception {
        open();
        d.tap("通知记录");
        assertEquals(NotifyListActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("75987654321098"));
        d.tap("全部结果");
        d.tap("发送成功");
        String sent = d.screen();
        assertTrue(sent, sent.contains("73123456789012"));
        assertFalse(sent, sent.contains("YT1234567890123"));

        // The parcels of the seed came in 80 and 100 hours ago: not on today's list.
        d.tap("选择时间");
        d.tap("所有日期");
        assertTrue(d.screen().contains("75987654321098"));
        d.tap("选择时间");
        d.tap(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        String today = d.screen();
        assertFalse(today, today.contains("75987654321098"));
    }
}
