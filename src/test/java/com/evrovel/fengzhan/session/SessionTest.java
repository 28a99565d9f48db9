/*
 * Drives the session flows from the splash screen against the driver's server: code login,
 * password login, logout, an expired token, the privacy dialog and the Me tab. setUp gives each
 * test a new driver. SessionRulesTest shares gap and smsCode. gap reads where the slider puzzle
 * shows its gap, and smsCode reads the login code back from the server's SMS log, since the test
 * never receives a real message.
 */
package com.evrovel.fengzhan.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.LoginActivity;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.ui.RichTextActivity;
import com.evrovel.fengzhan.ui.SettingActivity;
import com.evrovel.fengzhan.ui.SplashActivity;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The session jobs (jobs.md 1, 2, 3, 6, 37), each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Where the screen shows the slider puzzle's gap, in percent of the slider. */
    static float gap(AppDriver d) {
        // The screen text reports the gap; the assertion prints the screen if the puzzle is not
        // shown.
        Matcher m = Pattern.compile("the gap is at (\\d+)%").matcher(d.screen());
        assertTrue(d.screen(), m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The last login code the server sent to this phone by SMS. */
    static String smsCode(AppDriver d, String phone) {
        // Scanning continues after a match, so the result is the latest code sent to this phone,
        // or null if none was sent.
        String code = null;
        for (String line : d.server.log()) {
            Matcher m = Pattern.compile("SMS to " + phone + ": .*验证码为(\\d+)").matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    @Test
    public void logsInWithPhoneAndSmsCode() {
        d.start(SplashActivity.class);
        d.type("手机号", "13900139002");
        d.tap("获取验证码");
        d.slide("seek", gap(d));
        d.type("验证码", smsCode(d, "13900139002"));
        d.tap("登录");
        assertEquals(MainActivity.class, d.top().getClass());
        // currentUser holds the id of the logged-in user; this phone belongs to user 2.
        assertEquals("2", SPUtils.get(d.app, "currentUser", ""));
    }

    @Test
    public void logsInWithAccountAndPassword() {
        d.start(SplashActivity.class);
        d.tap("密码登录");
        d.type("账号", "zhangwei");
        d.type("密码", "zw123456");
        d.tap("登录");
        d.closeDialogs();
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals("1", SPUtils.get(d.app, "currentUser", ""));
        assertTrue(d.screen().contains("#home (x) 首页"));
    }

    @Test
    public void logsOutFromSettings() {
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        d.tap("我的");
        d.tap("img_setting");
        assertEquals(SettingActivity.class, d.top().getClass());
        assertTrue(d.screen(), d.screen().contains("#current_store_name 阳光花园驿站"));
        d.tap("退出登录");
        assertEquals(LoginActivity.class, d.top().getClass());
        // Logout empties both the token and the current user in prefs.
        assertEquals("", SPUtils.get(d.app, "token", ""));
        assertEquals("", SPUtils.get(d.app, "currentUser", ""));
        d.back();
        // Back from login leaves no activity open, so after logout the login screen is the only
        // one left.
        assertNull(d.top());
    }

    @Test
    public void anExpiredSessionLeadsBackToLogin() {
        d.login("zhangwei", "zw123456");
        d.closeDialogs();
        // The server no longer knows the session (as after its restart).
        SPUtils.put(d.app, "token", "0123456789abcdef0123456789abcdef");
        d.tap("我的");
        d.tap("img_setting");
        // Returning to the main screen sends requests with the bad token, and their 401 answer
        // brings up the relogin dialog.
        d.back();
        assertTrue(d.screen(), d.screen().contains("登录失效，请重新登录"));
        d.tap("确定");
        assertEquals(LoginActivity.class, d.top().getClass());
        assertEquals("", SPUtils.get(d.app, "currentUser", ""));
    }

    @Test
    public void privacyPolicyOnFirstStart() {
        d.login("zhangwei", "zw123456");
        d.tap("以后再说");
        d.tap("《隐私政策》");
        assertEquals(RichTextActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("#title 隐私政策"));
        assertTrue(d.screen(), d.screen().contains("#web web page file:///android_asset/web/yinsi.html: 隐私政策 本应用供驿站工作人员"));
        d.back();
        // Refusing brings the policy dialog back on the next start. Agreeing stores yinsi as 1,
        // after which the splash screen shows no dialog.
        d.tap("不同意");
        d.back();
        d.start(SplashActivity.class);
        d.tap("同意");
        assertEquals(1, SPUtils.get(d.app, "yinsi", 0));
        d.back();
        d.start(SplashActivity.class);
        assertNull(d.openDialog());
    }

    @Test
    public void meTabShowsTheUserAndTheStation() {
        d.login("lina", "ln654321");
        d.closeDialogs();
        d.tap("我的");
        String screen = d.screen();
        assertTrue(screen, screen.contains("#phone 13900139002"));
        assertTrue(screen, screen.contains("#employee_name 李娜"));
        assertTrue(screen, screen.contains("#tv_store_name 阳光花园驿站"));
        assertTrue(screen, screen.contains("#store_address 浙江省杭州市西湖区文新街道阳光花园12幢底商3号"));
        assertTrue(screen, screen.contains("#yue_sms 1260"));
        assertTrue(screen, screen.contains("#tv_version_name 1.1.13.2"));
    }
}
