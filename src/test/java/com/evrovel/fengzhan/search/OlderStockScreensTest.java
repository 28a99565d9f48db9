/*
 * Starts each older stock screen directly after logging in and drives it by taps, checking screen
 * text, toasts and the fake server's log. That log shows requests, sent SMS and sent mail. The
 * tests cover the filtered query with camera scans and a batch sign-out, waybill editing with its
 * operation records, stranded parcels that are urged or signed out, the stock counts, the
 * per-courier report with its mail, and the in/out report's month. Changes made through one screen
 * are checked on the data shown afterwards, such as signed-out parcels leaving the query.
 */
package com.evrovel.fengzhan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.BarcodeInfoActivity;
import com.evrovel.fengzhan.ui.ExpressCompanyReportActivity;
import com.evrovel.fengzhan.ui.InOutStorageActivity;
import com.evrovel.fengzhan.ui.KuCunReportActivity;
import com.evrovel.fengzhan.ui.OperateRecordActivity;
import com.evrovel.fengzhan.ui.QueryDetailActivity;
import com.evrovel.fengzhan.ui.ScanActivity;
import com.evrovel.fengzhan.ui.SelectTimeActivity;
import com.evrovel.fengzhan.ui.UpdateBarcodeActivity;
import com.evrovel.fengzhan.ui.ZhiliujianActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The older stock tab's screens, which only the unhosted InventoryFragment opens: the host starts
 * each one (none reads an extra) after logging in, and the screens they open follow as the app
 * opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderStockScreensTest {
    /**
     * Each test gets its own driver, stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Logging in and closing the dialogs it leaves open come before any screen is started.
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Matches on a substring of any server log line, so a prefix such as an SMS recipient is
     * enough.
     */
    private boolean logged(String part) {
        for (String line : d.server.log()) {
            if (line.contains(part)) return true;
        }
        return false;
    }

    /** A camera scan on QueryDetailActivity: its scan button opens ScanActivity, which returns the code. */
    private void cameraScan(String code) {
        // d.scan on ScanActivity returns the code to QueryDetailActivity, which must be on top
        // again.
        d.tap("scan");
        assertTrue(d.top() instanceof ScanActivity);
        d.scan(code);
        assertTrue(d.top() instanceof QueryDetailActivity);
    }

    @Test
    public void filtersScansAndSignsOutInTheFilteredQuery() {
        // The activity is kept so onRefresh can be called directly, as a pull to refresh would.
        QueryDetailActivity a = (QueryDetailActivity) d.start(QueryDetailActivity.class);
        // Nothing is asked before the conditions are chosen.
        a.onRefresh();
        assertEquals("请先选择条件", d.toast());
        // Filtering on 入库 and 中通快递 leaves the two ZTO parcels and drops the other couriers'.
        d.tap("筛选查询");
        d.tap("入库");
        d.tap("中通快递");
        d.tap("确定");
        String screen = d.screen();
        assertTrue(screen, screen.contains("73123456789012") && screen.contains("75987654321098"));
        assertFalse(screen, screen.contains("YT1234567890123") || screen.contains("JT0012345678901"));
        // A camera scan keeps the loaded row it names; an unknown code is shown apart.
        cameraScan("75987654321098");
        screen = d.screen();
        assertTrue(screen, screen.contains("[75987654321098]") && screen.contains("#tvBarcode 75987654321098")
                && !screen.contains("#tvBarcode 73123456789012"));
        cameraScan("JT0012345678901");
        screen = d.screen();
        assertTrue(screen, screen.contains("#other_barcode JT0012345678901") && !screen.contains("#tvBarcode"));
        // 批量出库 uploads every selected scan: the parcels are signed out on the server.
        a.onRefresh();
        d.settle();
        d.tap("imgMore");
        d.tap("批量出库");
        d.tap("全选");
        // Selecting all picks the two ZTO parcels, so the button reads 批量出库(2).
        assertTrue(d.screen().contains("批量出库(2)"));
        d.tap("betchOutStock");
        assertEquals("上传成功", d.toast());
        assertTrue(logged("REQ tag=FZ_SCAN_DATA_UPLOAD emp=1 -> 200 出库成功"));
        // A second upload of the same scans is refused with 包裹已出库.
        d.tap("betchOutStock");
        assertEquals("包裹已出库", d.toast());
        // The signed-out parcels have left the in-stock query.
        a.onRefresh();
        d.settle();
        screen = d.screen();
        assertFalse(screen, screen.contains("75987654321098") || screen.contains("73123456789012"));
    }

    @Test
    public void editsAWaybillAndShowsItsRecords() {
        d.start(QueryDetailActivity.class);
        // Confirming with no choices lists every parcel in stock.
        d.tap("筛选查询");
        d.tap("确定");
        d.tap("73123456789012");
        assertTrue(d.top() instanceof BarcodeInfoActivity);
        String screen = d.screen();
        assertTrue(screen, screen.contains("中通快递") && screen.contains("13512340001") && screen.contains("#noticeStatus 已通知"));
        d.tap("edit");
        assertTrue(d.top() instanceof UpdateBarcodeActivity);
        // A seven-digit number is rejected before any request, so the server sees no
        // FZ_STOCK_EDIT.
        d.type("new_phone", "1391234");
        d.tap("保存");
        assertEquals("请输入正确的手机号", d.toast());
        assertEquals(0, PackageSearchTest.requests(d, "FZ_STOCK_EDIT"));
        d.type("new_phone", "13912345678");
        d.tap("更换快递公司");
        d.tap("圆通速递");
        // Saving with a send notifies the new number. The notice's 9012 is the last four digits of
        // 73123456789012.
        d.tap("保存并发送");
        assertEquals("保存并发送通知成功", d.toast());
        assertTrue(logged("SMS to 13912345678: 【阳光花园驿站】您的圆通速递包裹(尾号9012)已到"));
        assertTrue(d.top() instanceof BarcodeInfoActivity);
        screen = d.screen();
        assertTrue(screen, screen.contains("圆通速递") && screen.contains("13912345678"));
        // The records list the edit, with both changed fields, under the inbound record.
        d.tap("操作记录");
        assertTrue(d.top() instanceof OperateRecordActivity);
        screen = d.screen();
        assertTrue(screen, screen.contains("张伟") && screen.contains("快递公司 中通快递 改为 圆通速递，收件人号码 13512340001 改为 13912345678"));
        assertTrue(screen, screen.contains("入库") && screen.contains("入库，货架01-0101，取件码01-0101-9012"));
        // A parcel whose notice failed shows as not notified.
        d.back();
        d.back();
        d.tap("YT1234567890123");
        assertTrue(d.screen().contains("#noticeStatus 未通知"));
    }

    @Test
    public void listsStrandedParcelsAndUrgesOrSignsThemOut() {
        // The list shows how long each parcel has stayed, with 7598… at five days.
        d.start(ZhiliujianActivity.class);
        String screen = d.screen();
        // In stock since 2018, oldest first; the signed-out JT… is not among them.
        assertTrue(screen, screen.contains("#bill 75987654321098\n  #time 已在库5日") && screen.contains("#bill 4612345678901")
                && screen.contains("#bill YT1234567890123"));
        assertFalse(screen, screen.contains("JT0012345678901"));
        d.tap("批量操作");
        // With nothing selected, urging is refused.
        d.tap("催取");
        assertEquals("无选中运单", d.toast());
        // The filter drawer: one courier, and a time range from SelectTimeActivity.
        d.tap("筛选");
        d.tap("选择时间");
        assertTrue(d.top() instanceof SelectTimeActivity);
        d.tap("save");
        assertTrue(d.top() instanceof ZhiliujianActivity);
        // The app writes the range end as month and day without leading zeros, and the start as
        // 1月1日.
        String today = new SimpleDateFormat("M月d日").format(new Date());
        assertTrue(d.screen(), d.screen().contains("#time 1月1日 ") && d.screen().contains("~" + today));
        d.tap("中通快递");
        d.tap("确定");
        screen = d.screen();
        // 中通快递 keeps 7598… and 7312… and drops 4612….
        assertTrue(screen, screen.contains("75987654321098") && screen.contains("73123456789012") && !screen.contains("4612345678901"));
        d.tap("全选");
        assertTrue(d.screen().contains("已选2个"));
        d.tap("批量操作");
        d.tap("催取");
        assertEquals("催取成功", d.toast());
        assertTrue(d.screen().contains("已催取"));
        // Urging texts each selected parcel's recipient, one SMS per phone number.
        assertTrue(logged("SMS to 13512340005:") && logged("SMS to 13512340001:"));
        d.tap("批量操作");
        d.tap("出库");
        screen = d.screen();
        // Both selected parcels sign out, and they leave the list.
        assertTrue(screen, screen.contains("#total 2\n  #success 2\n  #fail 0"));
        assertFalse(screen, screen.contains("#bill 75987654321098") || screen.contains("#bill 73123456789012"));
    }

    @Test
    public void countsTheStock() {
        // Four parcels are in stock. The 80 and 100 hours are both past 72 and short of 168, which
        // matches two in the three-day count and none in the seven-day one.
        d.start(KuCunReportActivity.class);
        String screen = d.screen();
        // In stock: 7312…, YT…, 4612… (80 hours) and 7598… (100 hours); JT… left.
        assertTrue(screen, screen.contains("#tvTitle 库存统计") && screen.contains("#all 4"));
        assertTrue(screen, screen.contains("#out_of_one_day 2") && screen.contains("#out_of_three_day 2")
                && screen.contains("#out_of_seven_day 0"));
    }

    @Test
    public void reportsPerCourierAndMailsTheReport() {
        d.start(ExpressCompanyReportActivity.class);
        // Each courier row counts inbound, outbound and returned parcels. The JT… parcel that left
        // counts once in and once out.
        d.tap("查询");
        String screen = d.screen();
        assertTrue(screen, screen.contains("#tv_express_name 中通快递\n  #ruku 2\n  #chuku 0\n  #return_chuku 0"));
        assertTrue(screen, screen.contains("#tv_express_name 极兔速递\n  #ruku 1\n  #chuku 1\n  #return_chuku 0"));
        // A month: this one.
        d.tap("选择时间");
        // Saving the picker unchanged selects the current month, written as yyyy-MM.
        d.tap("保存");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertTrue(d.screen().contains("#ex_all_date " + month));
        // The e-mail: a wrong address keeps the dialog open and sends nothing.
        d.tap("导出表格");
        // An address with no dot in its domain keeps the dialog open and sends no mail request.
        d.type("receive_email", "boss@example");
        d.tap("确定");
        assertTrue(d.openDialog() != null);
        assertEquals(0, PackageSearchTest.requests(d, "FZ_EXPRESS_REPORT_FORM_EMAIL"));
        d.type("receive_email", "boss@example.com");
        d.tap("确定");
        assertEquals("邮件发送成功", d.toast());
        // The mail body carries the report as comma-separated rows under a header row.
        assertTrue(logged("MAIL to boss@example.com: 阳光花园驿站 快递公司报表(" + month + ") 快递公司,入库,出库,退回; 中通快递,"));
        // Next time the address is offered.
        d.tap("导出表格");
        assertTrue(d.screen().contains("#usual_email boss@example.com"));
        d.tap("使用常用邮箱");
        assertTrue(d.screen().contains("[boss@example.com]"));
    }

    @Test
    public void picksTheInOutReportMonth() {
        d.start(InOutStorageActivity.class);
        assertTrue(d.screen().contains("#tvTitle 出入库报表"));
        d.tap("全部时间");
        d.tap("保存");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertTrue(d.screen().contains("#in_out_select_date " + month));
        // The chosen month becomes the label, and tapping it offers 清除时间, which goes back to 全部时间.
        d.tap(month);
        d.tap("清除时间");
        assertTrue(d.screen().contains("#in_out_select_date 全部时间"));
    }
}
