/*
 * Tests the rules behind login, the token check at start and the syncs after login. Each test
 * drives the app from the splash screen or a login against the driver's server. Each test builds
 * its own AppDriver, since one must change the server seed first; tearDown stops it. The slider
 * gap and SMS code helpers come from SessionTest, and request counts by tag come from
 * DashboardTest. Request counts show which checks ran on the device before anything was sent.
 */
package com.evrovel.fengzhan.session;

import static com.evrovel.fengzhan.session.DashboardTest.asked;
import static com.evrovel.fengzhan.session.SessionTest.gap;
import static com.evrovel.fengzhan.session.SessionTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.LoginActivity;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.SplashActivity;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The rules the session and dashboard jobs rest on: the login checks, the token check, the sync ends. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * Built inside each test, not in a setUp, because one test has to point the server at a
     * changed seed before the driver exists.
     */
    private AppDriver d;

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aCodeIsSentOnlyToAValidPhoneAfterTheSliderCheck() throws Exception {
        d = new AppDriver();
        d.start(SplashActivity.class);
        // Ten digits: the format check rejects it on the device, so no slider dialog opens.
        d.type("手机号", "1380013800");
        d.tap("获取验证码");
        assertEquals("请输入正确的手机号", d.toast());
        assertNull(d.openDialog());
        // A valid number the station does not know: the server's answer, and the button again.
        d.type("手机号", "13700137000");
        d.tap("获取验证码");
        float gap = gap(d);
        // Releases the slider 30 points from the gap: below it when the gap is over 50, otherwise
        // above, to stay within 0–100. The check fails, the slider resets and no code request is
        // sent.
        d.slide("seek", gap > 50 ? gap - 30 : gap + 30);
        assertTrue(d.screen(), d.screen().contains("#seek slider at 0%"));
        assertEquals(0, asked(d, "FZ_LOGIN_SMS_CODE"));
        d.slide("seek", gap(d));
        assertEquals("该手机号未注册", d.toast());
        // After the server refuses the number, the get-code button is enabled again.
        assertTrue(d.find("textView4").isEnabled());
        d.type("手机号", "13800138001");
        d.tap("获取验证码");
        d.slide("seek", gap(d));
        // Two requests: the refused number and this one.
        assertEquals(2, asked(d, "FZ_LOGIN_SMS_CODE"));
        // The button shows a countdown in parentheses and stays disabled while it runs.
        assertTrue(d.screen(), d.screen().matches("(?s).*#textView4 获取验证码\\(\\d+\\)\n.*"));
        assertFalse(d.find("textView4").isEnabled());
    }

    @Test
    public void loginChecksTheCodeAndThePasswordBeforeTheServerDoes() throws Exception {
        d = new AppDriver();
        d.start(SplashActivity.class);
        d.type("手机号", "13800138001");
        d.tap("获取验证码");
        d.slide("seek", gap(d));
        String code = smsCode(d, "13800138001");
        d.type("验证码", "12345");
        d.tap("登录");
        assertEquals("请输入正确的验证码", d.toast());
        // Adds one to the real code modulo 1,000,000 and pads it to six digits, so the guess keeps
        // a valid format but is never the sent code; e.g. 999999 becomes 000000.
        d.type("验证码", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        d.tap("登录");
        assertEquals("验证码错误", d.toast());
        // The phone moves over to the account field.
        d.tap("密码登录");
        assertTrue(d.screen(), d.screen().contains("[13800138001] hint: 账号"));
        d.type("账号", "z");
        d.type("密码", "zw123456");
        d.tap("登录");
        assertEquals("请输入正确的账号", d.toast());
        d.type("账号", "zhangwei");
        d.type("密码", "zw123");
        d.tap("登录");
        assertEquals("密码格式不正确", d.toast());
        // The one login request is the wrong-code attempt; the bad account and the short password
        // were rejected on the device.
        assertEquals(1, asked(d, "FZ_LOGIN"));
        d.type("密码", "zw123457");
        d.tap("登录");
        assertEquals("账号或密码错误", d.toast());
        assertEquals(LoginActivity.class, d.top().getClass());
        // The phone number works as the account too.
        d.type("账号", "13800138001");
        d.type("密码", "zw123456");
        d.tap("登录");
        assertEquals(MainActivity.class, d.top().getClass());
    }

    @Test
    public void theServerAnswersAnUnknownTokenWithRelogin() throws Exception {
        d = new AppDriver();
        // Stores a user id and a well-formed token the server never issued, so the start requests
        // carry a token the server answers with 401.
        SPUtils.put(d.app, "currentUser", "1");
        SPUtils.put(d.app, "token", "0123456789abcdef0123456789abcdef");
        d.start(SplashActivity.class);
        String log = String.join("\n", d.server.log());
        assertTrue(log, log.contains("REQ tag=FZ_HOME_DATA emp=- -> 401 登录失效"));
        assertTrue(log, log.contains("REQ tag=FZ_USER_INFO emp=- -> 401 登录失效"));
        assertTrue(log, log.contains("REQ tag=FZ_APP_VERSION emp=- -> 200"));
        // The config sync waits for the first home data, which never came.
        assertEquals(0, asked(d, "FZ_CONFIG_LIST"));
        // Counts every shown AlertDialog carrying the relogin message: exactly one, though two
        // requests got 401.
        int relogin = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "登录失效，请重新登录".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                relogin++;
            }
        }
        assertEquals(1, relogin);
        // The customer sync gave up after its retries.
        assertTrue(d.screen(), d.screen().contains("更新客户列表失败，是否重试"));
        d.tap("取消");
        // The update offer and the relogin dialog come in either order.
        if (d.screen().contains("以后再说")) {
            d.tap("以后再说");
        }
        assertTrue(d.screen(), d.screen().contains("登录失效，请重新登录"));
        d.tap("取消");
        if (d.screen().contains("以后再说")) {
            d.tap("以后再说");
        }
        assertEquals(MainActivity.class, d.top().getClass());
    }

    @Test
    public void aFailedPartnerStepIsReported() throws Exception {
        d = new AppDriver();
        // Makes the partner-companies step fail with a server error on every call.
        d.server.register("FZ_MY_EXPRESS_LIST", false, call -> {
            throw new StubServer.Refuse(StubServer.ERROR, "服务器繁忙");
        });
        d.login("zhangwei", "zw123456");
        assertTrue(d.screen(), d.screen().contains("合作公司列表更新失败，是否重试"));
        d.tap("重试");
        // Retry reruns the sync from its first step, so the config list is requested a second
        // time.
        assertEquals(2, asked(d, "FZ_CONFIG_LIST"));
    }

    @Test
    public void theCustomerSyncEndsOnAnEmptyPageAndKeepsRowsOfOneTime() throws Exception {
        // One customer a page: the two customers of 2023-05-01 10:00:00 come on one page. The
        // second of them gets a phone that no other test's sync stored on this device.
        Path seed = Files.createTempFile("seed", ".json");
        // Reads the default seed, sets one customer per page and gives customer 102 a phone of its
        // own, so isNewUser proves that row was stored.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        json.addProperty("customerPageSize", 1);
        for (JsonElement customer : json.getAsJsonArray("customers")) {
            if (customer.getAsJsonObject().get("customerId").getAsInt() == 102) {
                customer.getAsJsonObject().addProperty("customerPhone", "13512349102");
            }
        }
        Files.write(seed, json.toString().getBytes(StandardCharsets.UTF_8));
        // The property only needs to hold while the driver is built; clearing it in finally keeps
        // the changed seed out of other tests even if construction fails.
        System.setProperty("stubserver.seed", seed.toString());
        try {
            d = new AppDriver();
        } finally {
            System.clearProperty("stubserver.seed");
        }
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        // Pages [101, 102], [103], [104], [105], [106], then the empty one.
        assertEquals(6, asked(d, "FZ_CUSTOMER_SYNC"));
        // Customer 102's phone is known, so a customer sharing a time with the one before it is
        // not lost at the page boundary.
        assertFalse(MySqliteDao.getInstance().isNewUser("13512349102"));
        // The next run starts from the last customer's time: one question, an empty answer.
        d.back();
        // Starting again from the splash screen runs the sync from the stored time.
        d.start(SplashActivity.class);
        assertEquals(7, asked(d, "FZ_CUSTOMER_SYNC"));
        assertEquals("2023-08-20 09:05:00", SPUtils.get(d.app, "1customertime", ""));
    }
}
