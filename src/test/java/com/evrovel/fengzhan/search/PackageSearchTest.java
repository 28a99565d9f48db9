/*
 * Drives the parcel search screen after a password login: it types into the query field, taps the
 * search button, and checks the screen text, toasts and the server's request log. setUp gives each
 * test a fresh driver and tearDown stops it, so log counts begin at that test's login. The tests
 * cover the input rule of each tab, the full-number query that goes to its own server operation,
 * the no-result text for each time range, and scans on the waybill tab. ParcelDetailTest also uses
 * requests.
 */
package com.evrovel.fengzhan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.ui.PackageSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Parcel search (Home → 包裹查询): each tab's rule, the old-system query, the time range, scans.
 * The seed's parcels: 7312…9012 (中通, 13512340001, in stock), YT…0123 (圆通, …0002), 4612…8901 (韵达,
 * …0003, 02-0101-8901), JT…8901 (极兔, …0005, signed out) and 7598…1098 (中通, …0005, in stock).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageSearchTest {
    /**
     * One driver per test; its server log is the only record of which requests reached the server.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Logs in, dismisses the startup dialogs and opens search from Home; the assertion stops the
     * test if the tap did not land on the search screen.
     */
    private void open() {
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        d.tap("包裹查询");
        assertTrue(d.top() instanceof PackageSearchActivity);
    }

    /**
     * Counts the log lines that carry exactly this tag. The space after the tag stops it from
     * matching longer tags that begin with it, so "FZ_STOCK_QUERY" does not count
     * "FZ_STOCK_QUERY_OLD" lines.
     */
    static int requests(AppDriver d, String tag) {
        int n = 0;
        for (String line : d.server.log()) {
            if (line.contains("REQ tag=" + tag + " ")) n++;
        }
        return n;
    }

    /**
     * Returns the whole screen text after the search, so the assertions can print it when they
     * fail.
     */
    private String search(String text) {
        d.type("query_text", text);
        d.tap("查询");
        return d.screen();
    }

    @Test
    public void findsParcelsByEachTab() {
        open();
        // 手机号: the last 4 digits find both parcels of 13512340005, the signed-out one too.
        String screen = search("0005");
        assertTrue(screen, screen.contains("7598 7654 3210 98") && screen.contains("超时未取 · 4天"));
        assertTrue(screen, screen.contains("JT00 1234 5678 901") && screen.contains("已签收出库"));
        assertFalse(screen, screen.contains("7312 3456 7890 12"));
        // 单号: switching tab clears the text and the list.
        d.tap("单号");
        screen = d.screen();
        assertTrue(screen, screen.contains("[] hint: 支持后4位查询") && !screen.contains("7598 7654 3210 98"));
        screen = search("9012");
        assertTrue(screen, screen.contains("7312 3456 7890 12") && screen.contains("待自提出库")
                && screen.contains("01-0101-9012") && screen.contains("入库"));
        // 取件码: the whole pick code.
        d.tap("取件码");
        screen = search("02-0101-8901");
        assertTrue(screen, screen.contains("4612 3456 7890 1") && screen.contains("韵达快递") && screen.contains("13512340003"));
        assertFalse(screen, screen.contains("JT00 1234 5678 901"));
        // 手机号(老): the full number in the old system's query.
        d.tap("手机号(老)");
        screen = search("13512340005");
        assertTrue(screen, screen.contains("7598 7654 3210 98") && screen.contains("JT00 1234 5678 901"));
        // Exactly one request under the old-system tag shows the full-number query went to that
        // operation.
        assertEquals(1, requests(d, "FZ_STOCK_QUERY_OLD"));
        // A row opens the parcel's detail.
        d.tap("7598 7654 3210 98");
        assertTrue(d.top() instanceof NotifyInfoActivity);
        assertTrue(d.screen().contains("75987654321098"));
    }

    @Test
    public void aQueryOutsideTheTabRuleIsNotSent() {
        open();
        search("123");
        assertEquals("不符合查询规则", d.toast());
        d.tap("单号");
        search("YT1");
        assertEquals("不符合查询规则", d.toast());
        d.tap("取件码");
        search("8901");
        assertEquals("不符合查询规则", d.toast());
        // No regular query after three rejected inputs shows that each tab's rule is checked on
        // the device before anything is sent.
        assertEquals(0, requests(d, "FZ_STOCK_QUERY"));
        search("");
        assertEquals("请输入查询内容", d.toast());
        assertEquals(0, requests(d, "FZ_STOCK_QUERY"));
        // The old-system query takes only a full number; the server says so.
        d.tap("手机号(老)");
        search("0005");
        assertEquals("请输入完整的手机号", d.toast());
    }

    @Test
    public void saysWhenTheChosenTimeHasNoResult() {
        open();
        String screen = search("9999");
        assertTrue(screen, screen.contains("近30天内查无结果"));
        d.tap("选择时间");
        d.tap("近90天");
        screen = search("9999");
        assertTrue(screen, screen.contains("近90天内查无结果"));
        d.tap("选择时间");
        d.tap("全部历史包裹");
        screen = search("9999");
        assertTrue(screen, screen.contains("#noresult 查无结果"));
    }

    @Test
    public void aScannedWaybillIsSearchedAndOtherCodesAreRejected() {
        ShadowBuild.setModel("X9");
        open();
        d.tap("单号");
        d.scan("01-0101");
        assertEquals("非运单条码", d.toast());
        // A code rejected as not a waybill sends no query.
        assertEquals(0, requests(d, "FZ_STOCK_QUERY"));
        d.scan("YT1234567890123");
        String screen = d.screen();
        assertTrue(screen, screen.contains("[YT1234567890123]") && screen.contains("YT12 3456 7890 123")
                && screen.contains("圆通速递"));
    }
}
