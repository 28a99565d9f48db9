/*
 * Buys SMS credit and tops up a partner courier's account through both payment paths. The Alipay
 * path always fails but still creates an order. The QR path creates an order, shows a QR image
 * loaded by Glide, and reports paid only after payLastOrder flips the newest order's paid flag on
 * the server. Each test checks that balances stay unchanged before payment and rise by the exact
 * amount after it. The last test reads the purchase and top-up records, and how the date filter
 * widens them.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.ui.CompanyRechargeActivity;
import com.evrovel.fengzhan.ui.ExpressCompanyManagerActivity;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.RechargeListActivity;
import com.evrovel.fengzhan.ui.RechargeMessageActivity;
import com.evrovel.fengzhan.ui.SaomaResultActivity;
import com.evrovel.fengzhan.ui.WxSaomaResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Jobs 30 and 31: buying SMS credit and topping up a partner courier's account. The Alipay
 * stand-in never pays; a QR order counts as paid only once the test, as the payer, marks it so.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AdminBase {

    /**
     * The server's order list in creation order, read by reflection, so the last entry is the
     * newest order.
     */
    private List<Object> orders() {
        return serverData("orders");
    }

    /** The payer scans the code and pays: only a test can do this. */
    private void payLastOrder() {
        List<Object> orders = orders();
        // Marks only the newest order as paid, so it has to run after the QR order is created and
        // before its status is checked.
        ReflectionHelpers.setField(orders.get(orders.size() - 1), "paid", true);
    }

    private String tradeNo(Object order) {
        return ReflectionHelpers.getField(order, "tradeNo");
    }

    /** The QR image the screen shows, once Glide has loaded it from the server. */
    private BitmapDrawable qrImage() throws InterruptedException {
        ImageView img = (ImageView) d.find("img");
        // Polls up to 50 times with 100 ms sleeps, about five seconds, and settles after each so
        // Glide's result reaches the view; if nothing loads, the cast of null returns null.
        for (int i = 0; i < 50 && img.getDrawable() == null; i++) {
            Thread.sleep(100);
            d.settle();
        }
        return (BitmapDrawable) img.getDrawable();
    }

    private Object partner(int accountId) {
        for (Object p : this.<List<Object>>serverData("partners")) {
            // The reflected accountId is unboxed, so a partner without one would throw here.
            if ((int) ReflectionHelpers.getField(p, "accountId") == accountId) return p;
        }
        return null;
    }

    private int rows() {
        return ((RecyclerView) d.find("list")).getAdapter().getItemCount();
    }

    @Test
    public void partnerTopUpStaysUnpaidUntilTheQrOrderIsPaid() throws Exception {
        loginAdmin();
        openMe("合作快递公司");
        d.tap("recharge");
        assertEquals(CompanyRechargeActivity.class, d.top().getClass());
        // Tapping 完成 with no amount chosen is refused before any order is created.
        d.tap("完成");
        assertEquals("请输入充值金额", d.toast());

        d.tap("500");
        d.tap("支付宝支付");
        d.tap("完成");
        assertEquals("支付失败", d.toast());
        assertEquals(CompanyRechargeActivity.class, d.top().getClass());
        // The failed Alipay attempt still left one order on the server.
        assertEquals(1, orders().size());

        d.tap("微信扫码支付");
        d.tap("完成");
        assertEquals(WxSaomaResultActivity.class, d.top().getClass());
        // The QR order is the second one, after the failed Alipay order.
        String tradeNo = tradeNo(orders().get(1));
        // The QR content is the server's pay URL carrying this order's trade number.
        assertTrue(logHas("/createQRCode data=" + d.server.baseUrl() + "pay?tradeNo=" + tradeNo));
        BitmapDrawable qr = qrImage();
        assertNotNull(qr);
        // The decoded image must be square and non-empty.
        assertTrue(qr.getBitmap().getWidth() > 0 && qr.getBitmap().getWidth() == qr.getBitmap().getHeight());

        d.tap("完成");
        // An unpaid order opens a prompt whose tv5 button closes it; the balance is still 86.40.
        assertEquals("订单未支付，知道了", ((android.widget.TextView) d.find("tv5")).getText().toString());
        d.tap("tv5");
        assertNull(d.openDialog());
        assertEquals("86.40", ReflectionHelpers.getField(partner(11), "accountBalance"));

        payLastOrder();
        d.tap("完成");
        assertEquals("支付成功", d.toast());
        assertEquals(ExpressCompanyManagerActivity.class, d.top().getClass());
        // 86.40 + 500 = 586.40 once the order is paid.
        assertEquals("586.40", ReflectionHelpers.getField(partner(11), "accountBalance"));
        assertTrue(d.screen().contains("586.40"));
    }

    @Test
    public void buysSmsCredit() throws Exception {
        loginAdmin();
        d.tap("充值");
        assertEquals(RechargeMessageActivity.class, d.top().getClass());
        d.tap("完成");
        assertEquals("请选择套餐", d.toast());
        d.tap("1000条短信");
        d.tap("选择支付方式");
        d.tap("支付宝支付");
        assertTrue(d.screen().contains("支付宝快捷支付"));
        d.tap("完成");
        assertEquals("支付失败", d.toast());

        d.tap("选择支付方式");
        d.tap("扫码支付");
        d.tap("完成");
        assertEquals(SaomaResultActivity.class, d.top().getClass());
        assertNotNull(qrImage());
        d.tap("完成");
        assertNotNull(d.openDialog());
        d.back();
        // The SMS balance stays at 1260 while the order is unpaid.
        assertEquals(1260, (int) ReflectionHelpers.getField(serverData("store"), "smsBalance"));

        payLastOrder();
        d.tap("完成");
        assertEquals("支付成功", d.toast());
        assertEquals(MainActivity.class, d.top().getClass());
        // 1260 + 1000 = 2260 after the 1000-message package is paid.
        assertEquals(2260, (int) ReflectionHelpers.getField(serverData("store"), "smsBalance"));
        assertTrue(d.screen(), d.screen().contains("#sms_left 2260"));
    }

    @Test
    public void rechargeRecordsFollowTheDateFilter() throws Exception {
        loginAdmin();
        d.tap("充值");
        d.tap("充值记录");
        assertEquals(RechargeListActivity.class, d.top().getClass());
        String purchases = d.screen();
        assertTrue(purchases, purchases.contains("购买记录") && purchases.contains("购买短信套餐1000条")
                && purchases.contains("50.00元"));
        d.back();
        // Two backs return to the main screen, so the Me tab can be opened.
        d.back();

        openMe("合作快递公司");
        d.tap("recharge");
        d.tap("充值记录");
        String topUps = d.screen();
        assertTrue(topUps, topUps.contains("充值记录") && topUps.contains("100.00元"));
        assertEquals(1 + 1, rows());
        d.tap("最近一个月");
        d.tap("所有日期");
        assertTrue(d.screen().contains("200.00元"));
        // Widening the filter to all dates adds one item to the list and shows the 200.00 record.
        assertEquals(2 + 1, rows());
    }
}
