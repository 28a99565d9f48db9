package com.evrovel.fengzhan.inbound;

import static com.evrovel.fengzhan.inbound.Inbound.await;
import static com.evrovel.fengzhan.inbound.Inbound.log;
import static com.evrovel.fengzhan.inbound.Inbound.played;
import static com.evrovel.fengzhan.inbound.Inbound.spoken;
import static com.evrovel.fengzhan.inbound.Inbound.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.JsrkActivity;
import com.evrovel.fengzhan.ui.JsrkActivity2;
import com.evrovel.fengzhan.ui.RechargeMessageActivity;
import com.evrovel.fengzhan.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 10: one parcel in, from the home tile "入库", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InboundTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    /** Shelf and waybill scanned; the server gives the phone; the upload stores it with its pick code and SMS. */
    @Test
    public void inboundsOneParcelWithTheCamera() throws Exception {
        d = Inbound.open();
        SPUtils.put(d.app, "1print_open", 1);
        d.tap("入库");
        assertEquals(JsrkActivity2.class, d.top().getClass());
        d.scan("02-0201");
        d.scan("73100000000022");
        await(d, () -> "5678".equals(text(d, "phone_edit_back")));
        assertEquals("1361234", text(d, "phone_edit_front"));
        await(d, () -> spoken() != null && spoken().startsWith("新客户"));
        assertEquals("新客户 1 3 6 1 2 3 4 5 6 7 8 ", spoken());

        d.tap("入库");
        await(d, () -> "入库成功".equals(d.toast()));
        assertEquals("入库成功", d.toast());
        assertEquals(1, log(d, "SMS to 13612345678: 【阳光花园驿站】您的中通快递包裹(尾号0022)已到阳光花园12幢底商3号，取件码02-0201-0022").size());
        String screen = d.screen();
        assertTrue(screen, screen.contains("#qujianma 02-0201-0022"));
        assertTrue(screen, screen.contains("#bill 73100000000022"));
        // Printing is on and no printer is connected: the label was sent to the printer and failed.
        assertTrue(screen, screen.contains("打印失败"));
        assertEquals("", text(d, "danhao_edit"));
    }

    /** The X9's scanner; the brand look-up switches the courier, and a masked number is completed. */
    @Test
    public void inboundsOnTheX9WithBrandSwitchAndMaskedPhone() throws Exception {
        ShadowBuild.setModel("X9");
        d = Inbound.open();
        d.tap("入库");
        assertEquals(JsrkActivity.class, d.top().getClass());
        assertEquals("中通快递", text(d, "company_name"));
        d.scan("02-0202");
        assertEquals("货架已切换至0 2 杠0 2 0 2 ", spoken());

        // A YTO waybill while ZTO is chosen: the courier switches, and the waybill is scanned again.
        d.scan("YT0000000000022");
        await(d, () -> "圆通速递".equals(text(d, "company_name")));
        assertEquals("已切换至圆通速递", spoken());
        assertEquals("", text(d, "phone_edit_back"));
        d.scan("YT0000000000022");
        await(d, () -> "2222".equals(text(d, "phone_edit_back")));
        d.tap("入库");
        await(d, () -> !log(d, "SMS to 13712342222").isEmpty());
        assertTrue(log(d, "SMS to 13712342222").get(0).contains("您的圆通速递包裹(尾号0022)"));

        // The courier gives a masked number: the dialog offers the customer that fits it.
        d.scan("73100000000033");
        await(d, () -> "中通快递".equals(text(d, "company_name")));
        d.scan("73100000000033");
        await(d, () -> d.openDialog() != null);
        String dialog = d.screen();
        assertTrue(dialog, dialog.contains("#front 135"));
        assertTrue(dialog, dialog.contains("#back 0005"));
        assertTrue(dialog, dialog.contains("#tv 135 1234 0005"));
        d.tap("保存");
        assertEquals("1351234", text(d, "phone_edit_front"));
        assertEquals("0005", text(d, "phone_edit_back"));
        await(d, () -> "1 3 5 1 2 3 4 0 0 0 5 ".equals(spoken()));
        d.tap("入库");
        await(d, () -> !log(d, "SMS to 13512340005").isEmpty());
        assertTrue(d.screen().contains("#qujianma 02-0202-0033"));
    }

    /** The checks before and at the upload: shelf first, waybill pattern, the brand look-up's answers, pick-code clash, phone. */
    @Test
    public void refusesWhatTheChecksCatch() throws Exception {
        d = Inbound.open();
        d.tap("入库");
        d.scan("73100000000011");
        assertEquals("请先录入货架号", d.toast());
        d.scan("01-0101");
        d.scan("ABC123");
        assertEquals("非运单条码", d.toast());
        // The camera screen says the brand look-up's refusals with its voice clips.
        d.scan("7312345678");
        await(d, () -> played(d, R.raw.dhyw));
        assertTrue("单号可能有误", played(d, R.raw.dhyw));
        d.scan("DP1234567890123");
        await(d, () -> played(d, R.raw.wzpp));
        assertTrue("未知品牌", played(d, R.raw.wzpp));
        d.scan("770000000000011");
        await(d, () -> played(d, R.raw.ppyw));
        assertTrue("品牌有误", played(d, R.raw.ppyw));
        assertEquals("中通快递", text(d, "company_name"));
        assertEquals(3, log(d, "FZ_WAYBILL_BRAND").size());
        assertTrue(log(d, "FZ_WAYBILL_PHONE").isEmpty());

        // Shelf 01-0101 holds 73123456789012 (pick code 01-0101-9012).
        d.scan("75100000009012");
        await(d, () -> "9012".equals(text(d, "phone_edit_back")));
        d.tap("入库");
        assertEquals("存在重复取件码，请更换货架", d.toast());

        d.type("phone_edit_back", "12");
        d.tap("入库");
        assertEquals("请输入正确的手机号", d.toast());
        assertTrue(log(d, "FZ_STOCK_IN").isEmpty());
    }

    /** An SMS balance under the warning level asks for a recharge; an overdrawn prepaid courier is blocked. */
    @Test
    public void warnsOfLowSmsAndBlocksAnOverdrawnCourier() throws Exception {
        d = Inbound.open(seed -> {
            seed.getAsJsonObject("store").addProperty("smsBalance", 800);
            JsonObject zto = seed.getAsJsonArray("partners").get(0).getAsJsonObject();
            zto.addProperty("accountBalance", "0.00");
        });
        d.tap("入库");
        assertEquals("当前剩余：800条", text(d, "tv"));
        d.back();
        assertTrue("not cancelable", d.openDialog() != null);
        d.tap("去充值");
        assertEquals(RechargeMessageActivity.class, d.top().getClass());
        d.back();
        assertEquals(JsrkActivity2.class, d.top().getClass());

        d.scan("02-0201");
        d.scan("73100000000022");
        await(d, () -> d.toast() != null && d.toast().contains("已透支"));
        assertEquals("中通快递  已透支请充值！", d.toast());
        assertEquals("", text(d, "phone_edit_back"));
        assertTrue(log(d, "FZ_WAYBILL_PHONE").isEmpty());
        assertFalse(log(d, "FZ_WAYBILL_BRAND").isEmpty());
    }
}
