/*
 * Tests the parcel detail screen as opened from the waybill tab of the search screen. Each test
 * opens one seeded parcel, taps its actions, and checks toasts, the activity on top, the screen
 * text and the server log for the requests and SMS that result. setUp installs a BtPrinter on the
 * app, and tearDown stops it before the driver, so the print test can connect to it from the print
 * settings screen. Corrections return to the search screen, whose list then shows the deleted
 * record beside the corrected one.
 */
package com.evrovel.fengzhan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.print.BtPrinter;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.ui.PackageSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parcel detail (NotifyInfoActivity), opened as the app does from the parcel search: its logs,
 * call, sign out, urge, print, and the corrections of the 更多操作 menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelDetailTest {
    private AppDriver d;
    /**
     * Installed per test; pages() and printed() report what the app sent to it.
     */
    private BtPrinter printer;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        printer = BtPrinter.install(d.app);
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        d.tap("包裹查询");
        // Every test searches by waybill, so setUp leaves the screen on that tab.
        d.tap("单号");
    }

    @After
    public void tearDown() {
        printer.stop();
        d.stop();
    }

    /** Searches the waybill on the 单号 tab and opens its row (the row showing rowText). */
    private String open(String waybill, String rowText) {
        // The row text is the waybill in groups of four, as the list shows it, e.g. 73123456789012
        // appears as "7312 3456 7890 12".
        d.type("query_text", waybill);
        d.tap("查询");
        d.tap(rowText);
        assertTrue(d.top() instanceof NotifyInfoActivity);
        return d.screen();
    }

    /** The printer's row on the print settings screen, as that screen shows it. */
    private String printerRow() {
        String screen = d.screen();
        // Searches for the address only from the end of the line that holds the current-printer
        // heading, so the first address listed after that heading is the one found.
        int at = screen.indexOf(BtPrinter.ADDRESS, screen.indexOf("\n", screen.indexOf("当前打印机")));
        // The row is the indented line holding the address. It starts after the last
        // newline-and-two-spaces before the match (+3 skips those three characters) and ends at
        // the next newline.
        String row = screen.substring(screen.lastIndexOf("\n  ", at) + 3, screen.indexOf("\n", at)).trim();
        // A leading token that starts with # is cut up to its first space, leaving the visible
        // text that d.tap is given.
        return row.startsWith("#") ? row.substring(row.indexOf(' ') + 1) : row;
    }

    /**
     * True if any server log line contains the text; used to check the SMS bodies the server
     * logged.
     */
    private boolean logged(String part) {
        for (String line : d.server.log()) {
            if (line.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void showsTheParcelWithItsLogsAndCallsTheCustomer() {
        String screen = open("73123456789012", "7312 3456 7890 12");
        assertTrue(screen, screen.contains("中通快递") && screen.contains("待自提出库") && screen.contains("13512340001")
                && screen.contains("01-0101-9012"));
        // 操作日志, 通知日志, 推送日志.
        assertTrue(screen, screen.contains("【入库】入库，货架01-0101，取件码01-0101-9012"));
        d.tap("通知日志");
        screen = d.screen();
        assertTrue(screen, screen.contains("入库通知(短信)") && screen.contains("发送成功"));
        d.tap("推送日志");
        screen = d.screen();
        assertTrue(screen, screen.contains("【入库代签】") && screen.contains("推送成功"));
        d.tap("复制");
        assertEquals("复制成功", d.toast());
        ClipboardManager clip = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("73123456789012", clip.getPrimaryClip().getItemAt(0).getText().toString());
        d.tap("拨打电话");
        // d.outside collects the intents the app sent outside itself; the last one must be a dial
        // intent for the customer's number.
        Intent dial = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13512340001", dial.getDataString());
        // A signed-out parcel has no actions.
        d.back();
        screen = open("JT0012345678901", "JT00 1234 5678 901");
        // The urge button is matched as a whole indented line, so other text that only contains
        // the same word does not count.
        assertTrue(screen, screen.contains("已签收出库") && !screen.contains("  催取\n") && !screen.contains("更多操作"));
    }

    @Test
    public void signsOutAndUrges() {
        open("75987654321098", "7598 7654 3210 98");
        d.tap("催取");
        assertEquals("催取成功", d.toast());
        // The logged SMS shows the urge reached the server and the customer was sent the pick code
        // and the days in stock.
        assertTrue(logged("SMS to 13512340005: 【阳光花园驿站】您的中通快递包裹(取件码01-0103-1098)已在站4天"));
        d.tap("出库");
        assertEquals("出库成功", d.toast());
        // A sign-out closes the detail, and the refreshed search list shows the new status.
        assertTrue(d.top() instanceof PackageSearchActivity);
        String screen = d.screen();
        assertTrue(screen, screen.contains("7598 7654 3210 98") && screen.contains("已签收出库"));
    }

    @Test
    public void aSignOutTheServerRefusesShowsWhy() throws Exception {
        open("73123456789012", "7312 3456 7890 12");
        // Meanwhile another employee returns the parcel to the courier.
        assertEquals(200, RetrofitClient.getClient().thck("73123456789012", "1", "破损").execute().body().getCode());
        d.tap("出库");
        assertEquals("包裹已退回", d.toast());
        // The refusal is only a toast: no dialog opens and the detail stays on top.
        assertNull(d.openDialog());
        assertTrue(d.top() instanceof NotifyInfoActivity);
    }

    @Test
    public void printsTheLabelOnlyWithAPrinter() throws Exception {
        open("73123456789012", "7312 3456 7890 12");
        d.tap("打印");
        assertEquals("尚未连接打印机", d.toast());
        // The print is refused before anything reaches the printer.
        assertEquals(0, printer.pages());
        // Me → 入库设置 → 打印设置: connect the printer, then print from the detail again.
        d.back();
        d.back();
        d.tap("我的");
        d.tap("入库设置");
        d.tap("打印设置");
        // Tapping the row starts the connection, which finishes asynchronously.
        d.tap(printerRow());
        // Polls for up to 10 seconds, letting the driver run pending work, until canPrint is set.
        // A timeout is not failed here; the page assertion below fails instead.
        long end = System.currentTimeMillis() + 10000;
        while (!FzApplication.getInstance().canPrint && System.currentTimeMillis() < end) {
            d.settle();
        }
        d.back();
        d.back();
        d.tap("首页");
        d.tap("包裹查询");
        d.tap("单号");
        open("73123456789012", "7312 3456 7890 12");
        d.tap("打印");
        assertTrue(printer.waitForPages(1, 3000));
        String label = printer.printed();
        // The label is sent as CRLF-ended text lines; the shelf and the last part of the pick code
        // each stand on a line of their own.
        assertTrue(label, label.contains(" 01-0101\r\n") && label.contains(" 9012\r\n"));
    }

    @Test
    public void deletesAWrongParcel() {
        open("73123456789012", "7312 3456 7890 12");
        d.tap("更多操作");
        d.tap("错件删除");
        String screen = d.screen();
        assertTrue(screen, screen.contains("快递品牌错误") && screen.contains("收件人号码错误"));
        // Choosing the reason and ticking re-notify makes the server send the customer the
        // correction SMS checked below.
        d.tap("收件人号码错误");
        d.tap("重新通知");
        d.tap("确定");
        assertEquals("删除成功", d.toast());
        assertTrue(d.top() instanceof PackageSearchActivity);
        assertTrue(logged("SMS to 13512340001: 短信内容：因员工操作失误，您中通快递的01-0101-9012包裹是错误(不存在)的"));
        screen = d.screen();
        // The deleted record stays in the result list with its wrong-item status.
        assertTrue(screen, screen.contains("错件删除") && screen.contains("错件"));
        // Its log keeps the reason.
        d.tap("7312 3456 7890 12");
        assertTrue(d.screen().contains("【错件】收件人号码错误"));
    }

    @Test
    public void correctsTheCourier() {
        open("73123456789012", "7312 3456 7890 12");
        d.tap("更多操作");
        d.tap("修改快递公司");
        // The parcel's own courier: nothing is sent.
        d.tap("中通快递");
        d.tap("确定");
        assertEquals(0, PackageSearchTest.requests(d, "FZ_STOCK_DELETE"));
        d.tap("更多操作");
        d.tap("修改快递公司");
        d.tap("圆通速递");
        d.tap("确定");
        assertEquals("执行成功", d.toast());
        assertTrue(d.top() instanceof PackageSearchActivity);
        // The record under 中通 is deleted as wrong; the parcel is in stock under 圆通 with its pick code.
        String screen = d.screen();
        // A courier change deletes the old record and stocks a new one under the new courier, so
        // the list holds both.
        assertTrue(screen, screen.contains("中通快递") && screen.contains("错件删除"));
        assertTrue(screen, screen.contains("圆通速递") && screen.contains("待自提出库") && screen.contains("01-0101-9012"));
    }

    @Test
    public void correctsTheWaybillOrThePickCode() {
        open("4612345678901", "4612 3456 7890 1");
        d.tap("更多操作");
        d.tap("修改单号");
        // Fields are checked in order: an empty waybill is reported first, and the pick code is
        // checked only once a waybill is given.
        d.type("danhao_edit", "");
        d.tap("确定");
        assertEquals("请输入运单号", d.toast());
        d.type("danhao_edit", "4612345678909");
        d.type("qujianma_edit", "");
        d.tap("确定");
        assertEquals("请输入取件码", d.toast());
        d.type("qujianma_edit", "02-0101-8901");
        d.tap("确定");
        assertEquals("执行成功", d.toast());
        // The old record keeps why it was deleted; the new waybill is in stock.
        String screen = d.screen();
        assertTrue(screen, screen.contains("错件删除"));
        d.tap("4612 3456 7890 1");
        assertTrue(d.screen().contains("【错件】快递单号错误"));
        d.back();
        screen = open("4612345678909", "4612 3456 7890 9");
        assertTrue(screen, screen.contains("待自提出库") && screen.contains("02-0101-8901"));
        // Only the pick code changes now: it moves to shelf 02-0102.
        d.tap("更多操作");
        d.tap("修改单号");
        // Only the pick code is edited; the waybill field is left as the dialog shows it.
        d.type("qujianma_edit", "02-0102-8909");
        d.tap("确定");
        assertEquals("执行成功", d.toast());
        screen = d.screen();
        assertTrue(screen, screen.contains("02-0102-8909"));
        // Tapping the deleted record's status opens that record, whose log keeps the reason.
        d.tap("错件删除");
        assertTrue(d.screen().contains("【错件】取件码错误"));
    }

    @Test
    public void correctsThePhone() {
        open("73123456789012", "7312 3456 7890 12");
        d.tap("更多操作");
        d.tap("修改手机号");
        d.type("phone_edit", "");
        d.tap("确定");
        assertEquals("请输入收件人号码", d.toast());
        d.type("phone_edit", "13512340001");
        d.tap("确定");
        // Entering the parcel's current number sends no phone-change request.
        assertEquals(0, PackageSearchTest.requests(d, "FZ_STOCK_CHANGE_PHONE"));
        // The server checks the number.
        d.tap("更多操作");
        d.tap("修改手机号");
        d.type("phone_edit", "1351234");
        d.tap("确定");
        // A malformed number passes the device check and is refused by the server; its message
        // shows and the detail stays open.
        assertEquals("收件人号码格式错误", d.toast());
        assertTrue(d.top() instanceof NotifyInfoActivity);
        d.tap("更多操作");
        d.tap("修改手机号");
        d.type("phone_edit", "13912345678");
        d.tap("重新通知");
        d.tap("确定");
        assertEquals("执行成功", d.toast());
        // With re-notify, the old number gets the correction notice and the new number gets the
        // arrival notice.
        assertTrue(logged("SMS to 13512340001: 短信内容：因员工操作失误"));
        assertTrue(logged("SMS to 13912345678: 【阳光花园驿站】您的中通快递包裹(尾号9012)已到"));
        String screen = d.screen();
        assertTrue(screen, screen.contains("13912345678") && screen.contains("运单修改"));
        assertFalse(screen, screen.contains("13512340001"));
    }
}
