package com.evrovel.fengzhan.stock;

import static com.evrovel.fengzhan.stock.Station.parcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.JsckActivity;
import com.evrovel.fengzhan.ui.ThckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 (sign out by scanning) and 15 (return to the courier), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class OutboundTest {
    // Two records under one waybill: a SF parcel and, scanned in under the same number, a ZTO one.
    private static final String TWIN = "SF1000000000001";

    private AppDriver d;

    @After
    public void tearDown() {
        d.stop();
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    private int requests(String tag) {
        int n = 0;
        for (String line : d.server.log()) {
            if (line.contains("REQ tag=" + tag + " ")) n++;
        }
        return n;
    }

    @Test
    public void signsOutAScannedParcelAndListsTheCustomersOtherParcels() throws Exception {
        d = Station.open(parcel("SF1000000000009", "6", "13512340001", "03-0101", 5));
        d.tap("出库");
        assertEquals(JsckActivity.class, d.top().getClass());

        d.scan("73123456789012");
        assertEquals("73123456789012", text("danhao2"));
        assertEquals("01-0101-9012", text("qujianma"));
        // The same customer's parcel still in stock.
        assertEquals("1", text("num"));
        View row = Station.row(d.find("list"), "SF10 0000 0000 009");
        assertEquals("入库时间:", ((TextView) row.findViewById(com.evrovel.fengzhan.R.id.tv3)).getText().toString());

        // The server has it out now: a second scan is refused by the lookup, and the home counts follow.
        d.scan("73123456789012");
        assertEquals("包裹已出库", d.toast());
        assertEquals(1, requests("FZ_STOCK_OUT"));
        d.back();
        assertTrue(d.screen(), d.screen().contains("#chuku 2"));
    }

    @Test
    public void aWaybillWithTwoParcelsIsChosenInTheDialog() throws Exception {
        d = Station.open(parcel(TWIN, "6", "13512340001", "03-0101", 5), parcel(TWIN, "1", "13512340009", "03-0102", 6));
        d.tap("出库");
        d.type("danhao", TWIN);
        d.enter("danhao");
        assertTrue(d.screen().contains("顺丰速运"));
        d.tap("中通快递");
        d.tap("保存");
        assertNull(d.openDialog());
        assertEquals("03-0102-0001", text("qujianma"));

        // Closed without a choice, the dialog lets the next scan through.
        d.scan(TWIN);
        d.tap("取消");
        ShadowToast.reset();
        d.scan(TWIN);
        d.tap("中通快递");
        d.tap("保存");
        assertEquals("包裹已出库", d.toast());
        assertEquals(1, requests("FZ_STOCK_OUT"));
    }

    @Test
    public void refusesWhatCannotBeSignedOut() throws Exception {
        d = Station.open(parcel(TWIN, "6", "13512340001", "03-0101", 5), parcel(TWIN, "1", "13512340009", "03-0102", 6),
                "{\"waybillCode\":\"SF1000000000002\",\"expressId\":\"6\",\"userPhone\":\"13512340001\",\"shelfCode\":\"03-0101\",\"hoursAgo\":9,\"waybillStatus\":-1}",
                "{\"waybillCode\":\"SF1000000000003\",\"expressId\":\"6\",\"userPhone\":\"13512340001\",\"shelfCode\":\"03-0101\",\"hoursAgo\":9,\"waybillStatus\":-2}");
        d.tap("出库");
        d.enter("danhao");
        assertEquals("请输入运单号", d.toast());
        d.scan("01-0101");
        assertEquals("非运单条码", d.toast());
        assertEquals(0, requests("FZ_WAYBILL_STOCK"));
        d.scan("SF1999999999999");
        assertEquals("包裹未入库", d.toast());
        d.scan("SF1000000000002");
        assertEquals("包裹已退回", d.toast());
        d.scan("SF1000000000003");
        assertEquals("此包裹状态异常", d.toast());
        assertEquals(0, requests("FZ_STOCK_OUT"));

        // Signed out elsewhere while the dialog is open: the server refuses (S18) and the details are hidden.
        d.scan(TWIN);
        assertTrue(RetrofitClient.getClient().chuku(TWIN, "6").execute().body().getCode() == 200);
        d.tap("顺丰速运");
        d.tap("保存");
        assertEquals("包裹已出库", d.toast());
        assertEquals(View.INVISIBLE, d.top().findViewById(com.evrovel.fengzhan.R.id.ll).getVisibility());
    }

    @Test
    public void returnsAParcelToTheCourierWithAReason() throws Exception {
        d = Station.open();
        d.tap("退回");
        assertEquals(ThckActivity.class, d.top().getClass());
        d.scan("73123456789012");
        assertEquals("73123456789012", text("danhao"));
        d.tap("包裹破损");
        d.tap("退回出库");
        assertEquals("操作成功", d.toast());
        assertEquals("", text("danhao"));
        assertTrue(String.join("\n", d.server.log()).contains("returned 73123456789012 to 中通快递, reason: 包裹破损"));

        // Returned, it cannot go back a second time.
        d.scan("73123456789012");
        assertEquals("此运单状态异常", d.toast());
    }

    @Test
    public void returnNeedsAParcelInStock() throws Exception {
        d = Station.open(parcel(TWIN, "6", "13512340001", "03-0101", 5), parcel(TWIN, "1", "13512340009", "03-0102", 6));
        d.tap("退回");
        d.tap("退回出库");
        assertEquals("请输入单号", d.toast());
        d.type("danhao", "73123456789012");
        d.tap("退回出库");
        assertEquals("没有获取到运单信息，请重新扫描", d.toast());
        d.scan("JT0012345678901");
        assertEquals("此运单已出库", d.toast());
        d.scan("SF1999999999999");
        assertEquals("运单信息不存在", d.toast());
        assertEquals(0, requests("FZ_STOCK_RETURN"));

        // Of two records, the one already out is left out of the choice: no dialog, the other is taken.
        assertEquals(200, (int) RetrofitClient.getClient().chuku(TWIN, "6").execute().body().getCode());
        d.scan(TWIN);
        assertNull(d.openDialog());
        d.tap("退回出库");
        assertEquals("操作成功", d.toast());
        assertTrue(String.join("\n", d.server.log()).contains("returned " + TWIN + " to 中通快递"));
        assertFalse(String.join("\n", d.server.log()).contains("returned " + TWIN + " to 顺丰速运"));
        // A waybill typed after that is not taken for the parcel looked up before it.
        d.type("danhao", "75987654321098");
        d.tap("退回出库");
        assertEquals("没有获取到运单信息，请重新扫描", d.toast());
        assertEquals(1, requests("FZ_STOCK_RETURN"));
    }
}
