package com.evrovel.fengzhan.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** The dashboard jobs (jobs.md 7, 8, 9): the home tab and the syncs after login. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** How often the server was asked for this operation. */
    static int asked(AppDriver d, String tag) {
        int n = 0;
        for (String line : d.server.log()) {
            if (line.contains("REQ tag=" + tag + " ")) {
                n++;
            }
        }
        return n;
    }

    // 1 if a seed parcel put in this many hours before the server started is of today.
    private static int today(int hoursAgo) {
        return LocalDateTime.now().minusHours(hoursAgo).toLocalDate().equals(LocalDate.now()) ? 1 : 0;
    }

    private void assertShows(String line) {
        assertTrue(d.screen(), d.screen().contains("  " + line + "\n"));
    }

    @Test
    public void homeTabShowsTodaysCountsAndTheSmsBalance() {
        // The seed: in stock 1 h, 2 h (its notice failed), 80 h and 100 h (its push failed) ago;
        // one parcel picked up 1 h ago.
        assertShows("#ruku " + (today(1) + today(2)));
        assertShows("#chuku " + today(1));
        assertShows("#chaoshi 2");
        assertShows("#sms_left 1260");
        assertShows("#sms_error " + today(2));
        assertShows("#push_error 1");
        assertShows("#drk " + MySqliteDao.getInstance().getDrkData().size());
    }

    @Test
    public void configSyncStoresWhatTheServerSent() {
        String log = String.join("\n", d.server.log());
        int step1 = log.indexOf("tag=FZ_CONFIG_LIST"), step2 = log.indexOf("tag=FZ_CUSTOMER_RULE");
        int step3 = log.indexOf("tag=FZ_EXPRESS_LIST"), step4 = log.indexOf("tag=FZ_MY_EXPRESS_LIST");
        assertTrue(log, 0 < step1 && step1 < step2 && step2 < step3 && step3 < step4);
        String sysConf = (String) SPUtils.get(d.app, "1syssetting", "");
        assertTrue(sysConf, sysConf.contains("\"DK_BAR_CODE\":\"^[0-9A-Za-z]{10,20}$\""));
        assertTrue(((String) SPUtils.get(d.app, "1notifysetting", "")).contains("\"configType\":\"notify\""));
        assertTrue(((String) SPUtils.get(d.app, "1notifymodel", "")).contains("NOTICE_TEMPLATE_1001"));
        assertFalse(((String) SPUtils.get(d.app, "1errormodel", "")).isEmpty());
        assertFalse(((String) SPUtils.get(d.app, "1notifyrules", "")).isEmpty());
        assertTrue(((String) SPUtils.get(d.app, "1customTag", "")).contains("|"));
        assertEquals(5, MySqliteDao.getInstance().getBloackRules().size());
        assertEquals(7, MySqliteDao.getInstance().getCompanys().size());
        assertEquals(4, FzApplication.getInstance().getMyCompanies().size());
        assertNull(d.openDialog());
        // The partner companies are fetched again on each later return to the main screen.
        d.tap("我的");
        d.tap("img_setting");
        d.back();
        assertEquals(2, asked(d, "FZ_MY_EXPRESS_LIST"));
    }

    @Test
    public void refreshesTheCustomerListPageByPage() {
        int before = asked(d, "FZ_CUSTOMER_SYNC");
        d.tap("我的");
        d.tap("更新客户");
        // Six customers, three a page, then the empty page that ends the sync.
        assertEquals(3, asked(d, "FZ_CUSTOMER_SYNC") - before);
        assertEquals("2023-08-20 09:05:00", SPUtils.get(d.app, "1customertime", ""));
        assertFalse(MySqliteDao.getInstance().isNewUser("057187654321"));
        assertNull(d.openDialog());
    }
}
