package com.evrovel.fengzhan.admin;

import com.evrovel.fengzhan.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Shared part of the administration tests: the host with the stand-in server, the login and the
 * way from MainActivity's Me tab to the screens.
 */
public abstract class AdminBase {
    protected AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Logs in on LoginActivity (密码登录) and closes what MainActivity opens on start. */
    protected void loginAs(String account, String password) {
        startLoggedIn(account, password);
        d.closeDialogs();
    }

    /** As loginAs, leaving open what MainActivity shows on start (the update offer). */
    protected void startLoggedIn(String account, String password) {
        d.login(account, password);
    }

    protected void loginAdmin() {
        loginAs("zhangwei", "zw123456");
    }

    /** A row of the Me tab ("客户管理", "合作快递公司", ...). */
    protected void openMe(String row) {
        d.tap("我的");
        d.tap(row);
    }

    /** A row of the settings screen that the Me tab's gear opens ("员工管理", ...). */
    protected void openSetting(String row) {
        d.tap("我的");
        d.tap("img_setting");
        d.tap(row);
    }

    /** A field of the stand-in server's data (data.<name>). */
    protected <T> T serverData(String name) {
        Object data = ReflectionHelpers.getField(d.server, "data");
        return ReflectionHelpers.getField(data, name);
    }

    protected boolean logHas(String text) {
        for (String line : d.server.log()) {
            if (line.contains(text)) return true;
        }
        return false;
    }
}
