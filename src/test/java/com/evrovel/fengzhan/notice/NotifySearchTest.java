/*
 * Drives the notice search screen (NotifySearchActivity) opened from the home tab. A query runs on
 * enter in the chosen field: waybill by default, or phone or pick code from the field picker. The
 * filter dialog adds a status and a start time, picked with a date dialog and then a time dialog,
 * and both are applied to the next enter. A search that finds nothing toasts and keeps the results
 * already shown.
 */
package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.ui.NotifySearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Job 25: searching the notices by waybill, phone or pick code, with status and time filters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NotifySearchTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    @Test
    public void searchByWaybillAndPhoneThenOpenTheParcel() throws Exception {
        // The change does nothing, so the seed is used as it is.
        d = Notices.open(seed -> { });
        d.tap("通知查询");
        assertEquals(NotifySearchActivity.class, d.top().getClass());

        // With an empty query the toast repeats the hint text.
        d.enter("请输入搜索内容");
        assertEquals("请输入搜索内容", d.toast());

        // "0123" is in YT1234567890123 but not in 73123456789012.
        d.type("请输入搜索内容", "0123");
        d.enter("请输入搜索内容");
        String byWaybill = d.screen();
        assertTrue(byWaybill, byWaybill.contains("YT1234567890123") && byWaybill.contains("短信通知失败"));
        assertFalse(byWaybill, byWaybill.contains("73123456789012"));

        // The search field is switched by tapping the current field name and then the new one.
        d.tap("运单号");
        d.tap("手机号");
        d.type("请输入搜索内容", "13512340005");
        d.enter("请输入搜索内容");
        String byPhone = d.screen();
        assertTrue(byPhone, byPhone.contains("JT0012345678901") && byPhone.contains("75987654321098"));
        assertFalse(byPhone, byPhone.contains("YT1234567890123"));

        // The parcel opens with its notice log (NotifyInfoAdapter2).
        d.tap("75987654321098");
        assertEquals(NotifyInfoActivity.class, d.top().getClass());
        d.tap("通知日志");
        String log = d.screen();
        assertTrue(log, log.contains("入库通知(短信)") && log.contains("发送成功"));
        // Opening the parcel must not end in the not-found toast.
        assertFalse(log, "运单信息不存在".equals(d.toast()));
    }

    // The filter dialog: status and the start time (date, then time) reach the query; nothing found
    // shows the message and keeps the last results.
    @Test
    public void filterDialogNarrowsTheSearch() throws Exception {
        d = Notices.open(seed -> { });
        d.tap("通知查询");
        d.tap("运单号");
        d.tap("取件码");
        // In pick-code mode "01-01" matches both seed parcels.
        d.type("请输入搜索内容", "01-01");
        d.enter("请输入搜索内容");
        assertTrue(d.screen().contains("73123456789012") && d.screen().contains("YT1234567890123"));

        d.tap("筛选");
        d.tap("通知失败");
        // Tapping time1 opens the date dialog; confirming it opens the time dialog. DatePicker
        // months start at zero, hence the month minus 1.
        d.tap("time1");
        // Start two hours ago (the failed notice is two hours old, the sent one an hour old).
        LocalDateTime start = LocalDateTime.now().minusMinutes(150);
        ((DatePickerDialog) d.openDialog()).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        ((DatePickerDialog) d.openDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settled so that the time dialog is open before it is read.
        d.settle();
        ((TimePickerDialog) d.openDialog()).updateTime(start.getHour(), start.getMinute());
        ((TimePickerDialog) d.openDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle();
        // Minute precision, as the field shows it. With now at 12:00 the start is 09:30, so both
        // notices (10:00 failed, 11:00 sent) pass the time filter, and only the status filter
        // drops the sent one.
        String from = start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        assertTrue(d.screen(), d.screen().contains("#time1 (x) " + from));
        d.tap("保存");
        assertTrue(d.screen(), d.screen().contains("通知失败") && d.screen().contains(from + " - "));

        // Enter on the same query runs it again with the saved filters.
        d.enter("请输入搜索内容");
        String failed = d.screen();
        assertTrue(failed, failed.contains("YT1234567890123"));
        assertFalse(failed, failed.contains("73123456789012"));

        d.type("请输入搜索内容", "03-01");
        d.enter("请输入搜索内容");
        // "03-01" matches nothing under these filters: only the toast changes, and the old rows
        // stay on screen.
        assertEquals("运单信息不存在", d.toast());
        assertTrue(d.screen().contains("YT1234567890123"));
    }
}
