package com.evrovel.fengzhan.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.JsrkActivity2;
import com.evrovel.fengzhan.ui.PrintSettingActivity2;
import com.evrovel.fengzhan.ui.TestActivity;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The printing jobs, each through the screens: setting up the printer, the pick-code label printed
 * after an inbound, typed text printed from the test screen (the label printed by hand from the
 * parcel's detail screen is in PrintRulesTest). The printer is BtPrinter; what the
 * app wrote to its socket is the print.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    static final String PRINTER_ROW = BtPrinter.NAME + " (" + BtPrinter.ADDRESS + ")";
    private AppDriver d;
    private BtPrinter printer;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        printer = BtPrinter.install(d.app);
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
    }

    @After
    public void tearDown() {
        printer.stop();
        d.stop();
    }

    /** Me → 入库设置 → 打印设置. */
    static void openPrintSettings(AppDriver d) {
        d.tap("我的");
        d.tap("入库设置");
        d.tap("打印设置");
        assertTrue(d.top() instanceof PrintSettingActivity2);
    }

    /** Runs the app until the shared printer's connect has ended (success or not). */
    static void awaitConnect(AppDriver d) {
        long end = System.currentTimeMillis() + 30000;
        while (!FzApplication.getInstance().canPrint && d.openDialog() == null && System.currentTimeMillis() < end) {
            d.settle();
        }
        d.settle();
    }

    static void connectPrinter(AppDriver d) {
        openPrintSettings(d);
        d.tap(PRINTER_ROW);
        awaitConnect(d);
        assertTrue(FzApplication.getInstance().canPrint);
        d.back();
        d.back();
    }

    @Test
    public void setsUpThePrinter() {
        openPrintSettings(d);
        String screen = d.screen();
        assertTrue(screen, screen.contains("当前打印机：未选择"));
        assertTrue(screen, screen.contains(PRINTER_ROW) && screen.contains("耳机 (" + BtPrinter.HEADSET + ")"));
        d.tap("打印开关");
        d.tap("320x240");
        d.tap(PRINTER_ROW);
        awaitConnect(d);
        assertTrue(ShadowToast.showedToast("正在连接打印机"));
        assertEquals("连接打印机成功", d.toast());
        assertTrue(FzApplication.getInstance().canPrint);
        String user = (String) SPUtils.get(d.app, "currentUser", "");
        assertEquals(1, SPUtils.get(d.app, user + "print_open", 0));
        assertEquals(1, SPUtils.get(d.app, user + "print_model", 0));
        assertEquals(BtPrinter.NAME, SPUtils.get(d.app, "bluetooth", ""));
        assertEquals(BtPrinter.ADDRESS, SPUtils.get(d.app, "bluetoothaddress", ""));
        // Opened again, the screen shows what was saved.
        d.back();
        d.tap("打印设置");
        screen = d.screen();
        assertTrue(screen, screen.contains("当前打印机：" + PRINTER_ROW) && screen.contains("(x) 打印开关")
                && screen.contains("(x) 320x240"));
    }

    @Test
    public void printsTheLabelAutomaticallyAfterInbound() throws Exception {
        openPrintSettings(d);
        d.tap("打印开关");
        d.tap(PRINTER_ROW);
        awaitConnect(d);
        d.back();
        d.back();
        d.tap("首页");
        d.tap("入库");
        assertTrue(d.top() instanceof JsrkActivity2);
        d.scan("02-0201");
        d.scan("73100000000022");
        awaitScreen("[5678]");
        d.tap("入库");
        awaitScreen("02-0201-0022");
        assertTrue(printer.waitForPages(1, 3000));
        String label = printer.printed();
        assertTrue(label, label.contains(" 02-0201\r\n") && label.contains(" 0022\r\n"));
    }

    private void awaitScreen(String text) {
        for (int i = 0; i < 40 && !d.screen().contains(text); i++) {
            d.settle();
        }
        assertTrue(d.screen(), d.screen().contains(text));
    }

    @Test
    public void printsTypedTextFromTheTestScreen() throws Exception {
        connectPrinter(d);
        // The Me tab's print row is shown only in the test build (MeFragment), so the host opens
        // the screen as that row would.
        d.start(TestActivity.class);
        // Nothing typed: nothing is printed.
        d.tap("打印文本");
        Thread.sleep(300);
        assertEquals("", printer.printedSinceLast());
        d.type("edit", "取件");
        d.tap("打印文本");
        assertTrue(printer.waitForPages(1, 3000));
        // One character at a time, turned 90 degrees, centred on a 320x240 page.
        assertEquals("! 0 200 200 240 1\r\nPAGE-WIDTH 320 \r\n"
                + "SETBOLD 1\r\nSETMAG 2 2\r\nVT 24 0 88 124 取\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "SETBOLD 1\r\nSETMAG 2 2\r\nVT 24 0 136 124 件\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "GAP-SENSE\r\nFORM\r\nPRINT\r\n", printer.printedSinceLast());
        d.tap("打印文本2");
        assertTrue(printer.waitForPages(2, 3000));
        assertEquals("! 0 200 200 240 1\r\nPAGE-WIDTH 320 \r\n"
                + "SETBOLD 1\r\nSETMAG 2 2\r\nT 24 0 112 72 取件\r\nSETMAG 0 0\r\nSETBOLD 0\r\n"
                + "GAP-SENSE\r\nFORM\r\nPRINT\r\n", printer.printedSinceLast());
    }
}
