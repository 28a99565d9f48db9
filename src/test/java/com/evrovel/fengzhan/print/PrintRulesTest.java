/*
 * Prints the pick-code label of the stock parcel 01-0101-9012 from its detail screen, once with
 * the default 480x320 page model and once after switching to 320x240, and compares the exact CPCL
 * the printer read. The other test switches the printer off before connecting. The connect then
 * fails and offers a retry, and a later print is refused without writing a byte. Each test bonds a
 * BtPrinter and logs in first.
 */
package com.evrovel.fengzhan.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules printing rests on: the CPCL of a pick-code label for each page model, and a connect
 * that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {
    private AppDriver d;
    private BtPrinter printer;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // BtPrinter needs the driver's application to grant the Bluetooth permission and bond its
        // devices.
        printer = BtPrinter.install(d.app);
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
    }

    @After
    public void tearDown() {
        // Stops the printer's reporting thread before the app is torn down.
        printer.stop();
        d.stop();
    }

    /**
     * Prints the label from the stock tab's row and returns only the new bytes, then goes back to
     * the list so it can be called again.
     */
    private String printParcel() throws InterruptedException {
        d.tap("库存");
        d.tap("01-0101-9012");
        assertTrue(d.top() instanceof NotifyInfoActivity);
        // Pages are counted before the tap, so waiting for one more page works however many were
        // printed earlier in the test.
        int pages = printer.pages();
        d.tap("打印");
        assertTrue(printer.waitForPages(pages + 1, 3000));
        d.back();
        // printedSinceLast moves its mark to the end, so the next call returns only the next
        // label.
        return printer.printedSinceLast();
    }

    @Test
    public void labelCpclForEachPageModel() throws Exception {
        // Connects with the default page model, 480x320 as the expected header's height 320 and
        // PAGE-WIDTH 480 show.
        PrintJobsTest.connectPrinter(d);
        // 480x320: shelf in the middle, the join line below, the pick code's last part large.
        assertEquals("! 0 200 200 320 1\r\nPAGE-WIDTH 480 \r\n"
                + "SETBOLD 1\r\nSETMAG 2 2\r\nT 24 0 160 184 01-0101\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "SETBOLD 1\r\nSETMAG 0 0\r\nT 28 0 40 240 示例快递诚邀加盟: 4000000000\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "SETBOLD 1\r\nSETMAG 7 7\r\nT 24 56 24 8 9012\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "GAP-SENSE\r\nFORM\r\nPRINT\r\n", printParcel());
        // Switching to 320x240 needs no reconnect. The two backs return to the tabs, where
        // printParcel starts.
        PrintJobsTest.openPrintSettings(d);
        d.tap("320x240");
        d.back();
        d.back();
        // On the smaller page each element moves and the code shrinks: the shelf goes from x 160
        // to 96, and the large code from SETMAG 7 to 6.
        assertEquals("! 0 200 200 240 1\r\nPAGE-WIDTH 320 \r\n"
                + "SETBOLD 1\r\nSETMAG 2 2\r\nT 24 0 96 144 01-0101\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "SETBOLD 1\r\nSETMAG 0 0\r\nT 20 0 16 192 示例快递诚邀加盟: 4000000000\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "SETBOLD 1\r\nSETMAG 6 6\r\nT 24 24 -8 8 9012\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "GAP-SENSE\r\nFORM\r\nPRINT\r\n", printParcel());
    }

    @Test
    public void aFailedConnectEndsInPrintfail() throws Exception {
        // Switching off refuses the socket staged for the next connect, so the app's connect
        // throws as Android's does.
        printer.switchOff();
        PrintJobsTest.openPrintSettings(d);
        d.tap(PrintJobsTest.PRINTER_ROW);
        // canPrint stays false, so awaitConnect ends on the failure dialog instead.
        PrintJobsTest.awaitConnect(d);
        assertFalse(FzApplication.getInstance().canPrint);
        assertFalse(ShadowToast.showedToast("连接打印机成功"));
        assertTrue(d.screen(), d.screen().contains("连接打印机失败，是否重试"));
        // Retry connects again, and fails again.
        d.tap("重试");
        PrintJobsTest.awaitConnect(d);
        assertTrue(d.screen(), d.screen().contains("连接打印机失败，是否重试"));
        d.tap("取消");
        d.back();
        d.back();
        d.tap("库存");
        d.tap("01-0101-9012");
        d.tap("打印");
        assertEquals("尚未连接打印机", d.toast());
        // Gives the printer's 25 ms loop time to pick up any stray write, so the empty result
        // means nothing was sent.
        Thread.sleep(300);
        assertEquals("", printer.printed());
    }
}
