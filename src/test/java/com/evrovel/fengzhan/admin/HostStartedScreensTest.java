/*
 * Starts activities through d.start with explicit intents, because no screen in the app navigates
 * to them. The wallet test checks the totals shown, then walks to the ledger with its time and
 * type filters and on to the recharge screen. The second test opens four screens without logging
 * in and checks the text or title each sets up.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.ui.EditQujianmaActivity;
import com.evrovel.fengzhan.ui.ErrorStockActivity;
import com.evrovel.fengzhan.ui.IDCardActivity;
import com.evrovel.fengzhan.ui.MoreAccountsActivity;
import com.evrovel.fengzhan.ui.MyWalletActivity;
import com.evrovel.fengzhan.ui.ReceiveCodeAndPrintSettingActivity;
import com.evrovel.fengzhan.ui.RechargeMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Screens nothing in the app starts; the host starts them through their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class HostStartedScreensTest extends AdminBase {

    @Test
    public void walletShowsTheBalancesAndLeadsToLedgerAndRecharge() throws Exception {
        loginAdmin();
        d.start(MyWalletActivity.class);
        String wallet = d.screen();
        // The partners' courier balances (12.50 + 3.20) and the SMS credit.
        assertTrue(wallet, wallet.contains("#totalMoney 15.70") && wallet.contains("#message_count 1260"));
        d.tap("更多账单");
        assertEquals(MoreAccountsActivity.class, d.top().getClass());
        d.tap("全部时间");
        d.tap("保存");
        // After saving the time filter, the ledger shows the current year and month, so the check
        // follows the clock of the machine running the test.
        assertTrue(d.screen().contains(new SimpleDateFormat("yyyy-MM").format(new Date())));
        d.tap("全部类型");
        assertNotNull(d.openDialog());
        // The first back closes the type dialog and the second leaves the ledger, so 充值 on the
        // wallet can be tapped.
        d.back();
        d.back();
        d.tap("充值");
        assertEquals(RechargeMessageActivity.class, d.top().getClass());
    }

    @Test
    public void placeholderScreensShowWhatTheirCodeSetsUp() throws Exception {
        // No login happens first, so these screens must render without a session.
        d.start(IDCardActivity.class);
        assertTrue(d.screen().contains("档案信息"));
        d.start(ReceiveCodeAndPrintSettingActivity.class);
        assertTrue(d.screen().contains("取件码和打印设置"));
        d.start(EditQujianmaActivity.class);
        assertTrue(d.screen().contains("hint: 货架号"));
        d.start(ErrorStockActivity.class);
        assertEquals(ErrorStockActivity.class, d.top().getClass());
    }
}
