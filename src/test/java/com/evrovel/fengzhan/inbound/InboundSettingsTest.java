/*
 * Opens the inbound settings from the Me tab and checks the seeded values: pick-code rule, three
 * switches and the SMS warning level. The test then changes the rule, turns off two switches,
 * raises the warning level and visits the print and notification subscreens. Back on home, inbound
 * follows the new settings: it shows the low-SMS notice, makes no brand or phone lookups, offers
 * customers by phone tail, and builds the pick code from that tail. Last, the stored warning level
 * is read back, and a zero level is shown as 1000 on reopening.
 */
package com.evrovel.fengzhan.inbound;

import static com.evrovel.fengzhan.inbound.Inbound.await;
import static com.evrovel.fengzhan.inbound.Inbound.log;
import static com.evrovel.fengzhan.inbound.Inbound.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.JsrkActivity2;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.NotifySettingActivity;
import com.evrovel.fengzhan.ui.PrintSettingActivity2;
import com.evrovel.fengzhan.ui.RkSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the inbound settings (Me tab), and how inbound follows them. */
@RunWith(RobolectricTestRunner.class)
public class InboundSettingsTest {
    /**
     * Set by the test and stopped after it; null if the test fails before the driver is built.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    /**
     * The view found by id name is cast to Switch, so an id that is not a Switch throws
     * ClassCastException.
     */
    private boolean checked(String id) {
        return ((Switch) d.find(id)).isChecked();
    }

    @Test
    public void settingsChangeHowParcelsGoIn() throws Exception {
        d = Inbound.open();
        d.tap("我的");
        d.tap("入库设置");
        assertEquals(RkSettingActivity.class, d.top().getClass());
        assertEquals("货架号+运单尾号", text(d, "qujianma_rule"));
        assertTrue(checked("switch2"));
        assertTrue(checked("switch3"));
        assertFalse(checked("switch4"));
        assertEquals("1000", text(d, "warnnum"));

        d.tap("取件码规则");
        // The new rule takes the phone's last four digits, so the later pick code ends 0001, not
        // the waybill's 0022.
        d.tap("货架号+手机尾号");
        assertEquals("货架号+手机尾号", text(d, "qujianma_rule"));
        d.tap("switch2");
        // Both switches were on, so these taps turn them off; switch2 is read back as off when the
        // settings are reopened.
        d.tap("switch3");
        d.type("warnnum", "2000");
        d.tap("打印设置");
        assertEquals(PrintSettingActivity2.class, d.top().getClass());
        d.back();
        d.tap("通知设置");
        assertEquals(NotifySettingActivity.class, d.top().getClass());
        d.back();
        d.back();
        assertEquals(MainActivity.class, d.top().getClass());

        // 1260 SMS left is now under the warning level.
        d.tap("首页");
        d.tap("入库");
        assertEquals(JsrkActivity2.class, d.top().getClass());
        assertEquals("当前剩余：1260条", text(d, "tv"));
        // Dismisses the low-SMS notice so the scans reach the screen.
        d.tap("取消");
        d.scan("02-0601");
        d.scan("73100000000022");
        // Neither brand nor phone is looked up: the phone is typed.
        assertTrue(log(d, "FZ_WAYBILL_BRAND").isEmpty());
        assertTrue(log(d, "FZ_WAYBILL_PHONE").isEmpty());
        assertEquals("", text(d, "phone_edit_back"));
        // The last four digits offer the known customers that end with them.
        d.type("phone_edit_back", "0001");
        assertTrue(d.popupView() != null);
        // Picking the suggestion fills the front part of the phone from the known customer.
        d.tap("135 1234 0001");
        assertEquals("1351234", text(d, "phone_edit_front"));
        d.tap("入库");
        await(d, () -> "入库成功".equals(d.toast()));
        assertTrue(log(d, "SMS to 13512340001").get(0).contains("尾号0022)已到阳光花园12幢底商3号，取件码02-0601-0001"));

        // An empty or zero warning level falls back to 1000.
        d.tap("入库设置");
        // The level typed before leaving is still there on return.
        assertEquals("2000", text(d, "warnnum"));
        assertFalse(checked("switch2"));
        // Zero is typed, the screen is left with back, and reopening reads the stored level.
        d.type("warnnum", "0");
        d.back();
        d.tap("入库设置");
        assertEquals("1000", text(d, "warnnum"));
    }
}
