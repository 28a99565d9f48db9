/*
 * Drives the settings screen to change the logged-in admin's own password and bound phone, then
 * checks the outcome by logging in directly through the Retrofit client instead of the UI. Each
 * test logs in with loginAdmin, opens a settings row, and reads toasts and the top activity. The
 * SMS code for a phone change is read from the server's request log, so the code has to be
 * requested before smsCode is called. The refusal tests also confirm that the old credentials
 * still log in, which shows nothing changed on the server.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.ChangePhoneActivity;
import com.evrovel.fengzhan.ui.ResetPassActivity;
import com.evrovel.fengzhan.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 4 and 5: one's own password and bound phone (Me → settings). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AdminBase {

    /**
     * Runs loginByPass synchronously with execute(), without touching any screen, and returns the
     * server's result code; the tests treat 200 as a successful login.
     */
    private int loginCode(String account, String password) throws Exception {
        return RetrofitClient.getClient().loginByPass(account, password).execute().body().getCode();
    }

    /** The code of the last SMS the server sent to the phone, or null. */
    private String smsCode(String phone) {
        // Stays null when no log line matches; the assertNotNull in the phone test then prints the
        // whole log.
        String code = null;
        // Every line is scanned and code is overwritten on each match, so the last SMS to that
        // phone wins: two sends yield the later code.
        for (String line : d.server.log()) {
            // The lazy .*? makes the group take the first run of six digits after the "SMS to
            // <phone>: " prefix.
            Matcher m = Pattern.compile("SMS to " + phone + ": .*?(\\d{6})").matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    @Test
    public void changesThePassword() throws Exception {
        loginAdmin();
        openSetting("修改密码");
        assertEquals(ResetPassActivity.class, d.top().getClass());
        d.type("密码", "newpass88");
        d.tap("完成");
        assertEquals("修改完成", d.toast());
        assertEquals(SettingActivity.class, d.top().getClass());
        // Checking that the new password works and the old one fails shows the change reached the
        // server, not only the form.
        assertEquals(200, loginCode("zhangwei", "newpass88"));
        assertTrue(loginCode("zhangwei", "zw123456") != 200);
    }

    @Test
    public void shortPasswordsAreRefused() throws Exception {
        loginAdmin();
        openSetting("修改密码");
        Button finish = (Button) d.find("完成");
        d.type("密码", "abcd");
        // Four characters keep the finish button disabled, so no request can be sent.
        assertFalse(finish.isEnabled());
        // Five characters pass the screen's check; the server asks for six.
        d.type("密码", "abcde");
        assertTrue(finish.isEnabled());
        d.tap("完成");
        // The server refuses the five-character password, and the form stays open for another try.
        assertEquals("密码不能少于6位", d.toast());
        assertEquals(ResetPassActivity.class, d.top().getClass());
        // The original password still logs in, so the refused change stored nothing.
        assertEquals(200, loginCode("zhangwei", "zw123456"));
    }

    @Test
    public void changesTheBoundPhoneWithTheCodeSentToIt() throws Exception {
        loginAdmin();
        openSetting("修改手机号");
        assertEquals(ChangePhoneActivity.class, d.top().getClass());
        d.type("手机号", "13612340088");
        d.tap("获取验证码");
        assertEquals("发送验证码成功", d.toast());
        String code = smsCode("13612340088");
        // The full log is the failure message, so a missed regex match shows what the server
        // actually sent.
        assertNotNull(d.server.log().toString(), code);
        d.type("验证码", code);
        d.tap("确认修改");
        assertEquals("修改手机号成功", d.toast());
        assertEquals(SettingActivity.class, d.top().getClass());
        // The new phone is the login now.
        assertEquals(200, loginCode("13612340088", "zw123456"));
        // The old phone stops working as a login once the binding moves.
        assertTrue(loginCode("13800138001", "zw123456") != 200);
    }

    @Test
    public void phoneChangeRefusals() throws Exception {
        loginAdmin();
        openSetting("修改手机号");
        d.type("手机号", "1361234");
        d.tap("获取验证码");
        // A seven-digit number is refused with a toast before any code is sent.
        assertEquals("请输入正确的手机号", d.toast());
        // Another employee's phone cannot be bound.
        d.type("手机号", "13900139002");
        d.tap("获取验证码");
        assertEquals("该手机号已被绑定", d.toast());
        // The resend countdown runs even after a refusal; the user waits it out.
        assertFalse(d.find("getCode").isEnabled());
        // Advances the main looper by 61 seconds so the resend countdown finishes without real
        // waiting; settle then runs the work this released before getCode is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        d.settle();

        d.type("手机号", "13612340088");
        d.tap("获取验证码");
        String code = smsCode("13612340088");
        // Five digits keep the confirm button disabled, because the code must be six digits long.
        d.type("验证码", "12345");
        assertFalse(d.find("确认修改").isEnabled());
        // Picks a six-digit code that cannot equal the one sent: 111111 if the real code is
        // 000000, and 000000 otherwise.
        d.type("验证码", code.equals("000000") ? "111111" : "000000");
        d.tap("确认修改");
        assertEquals("验证码错误", d.toast());
        assertEquals(ChangePhoneActivity.class, d.top().getClass());
        // The original phone still logs in, so the refused code left the binding unchanged.
        assertEquals(200, loginCode("13800138001", "zw123456"));
    }
}
