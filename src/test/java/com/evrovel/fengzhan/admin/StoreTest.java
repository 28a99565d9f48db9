/*
 * Edits the store's pickup details through a time picker, adds a pickup site through
 * AddFiledActivity, and checks that the voice prompt switches persist per user. pickHours and
 * turnHour operate the picker's hour wheel so that it reports a change. Results are checked on the
 * server's store and field data by reflection, and in SPUtils for the switches. The refusal test
 * shows the order of the form's checks: time chosen, end after start, address and phone filled,
 * then phone format.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.AddFiledActivity;
import com.evrovel.fengzhan.ui.EditStoreActivity;
import com.evrovel.fengzhan.ui.StoreManagerActivity;
import com.evrovel.fengzhan.ui.VoiceNoticeActivity;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 34 and 35: the store's data (with AddFiledActivity) and the voice prompt switches. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AdminBase {

    private Object store() {
        return serverData("store");
    }

    /**
     * Turns the hour wheel of the open time picker to this hour, as a finger would: from the hour
     * before, since a wheel that already shows it (the hour of now) reports no change.
     */
    private void turnHour(int hour) {
        // Steps to the hour before and then to the target, so the wheel reports a change even when
        // it already shows that hour. The callers pass 8, 9, 18 and 20.
        d.type("hour", (hour - 1) + "时");
        d.type("hour", hour + "时");
    }

    /** Opens the picker of the opening hours and picks start and end hour. */
    private void pickHours(String field, int start, int end) {
        // The field tapped opens the picker; start and end are set in turn, and 确定 writes the
        // range back into that field.
        d.tap(field);
        d.tap("开始时间");
        turnHour(start);
        d.tap("结束时间");
        turnHour(end);
        d.tap("确定");
    }

    @Test
    public void editsTheStorePickupDetails() throws Exception {
        loginAdmin();
        openSetting("门店管理");
        assertEquals(StoreManagerActivity.class, d.top().getClass());
        String shown = d.screen();
        assertTrue(shown, shown.contains("阳光花园驿站") && shown.contains("阳光花园12幢底商3号")
                && shown.contains("08:00 - 21:30") && shown.contains("编号：1001"));
        d.tap("编辑");
        assertEquals(EditStoreActivity.class, d.top().getClass());
        String form = d.screen();
        assertTrue(form, form.contains("[阳光花园12幢底商3号]") && form.contains("[13800138001]") && form.contains("08:00~21:30"));

        d.type("地址", "阳光花园12幢底商5号");
        d.type("手机号", "13800138009");
        pickHours("et_open_time", 9, 20);
        String hours = ((TextView) d.find("et_open_time")).getText().toString();
        // Only hours are turned, so any minute is accepted: picking 9 and 20 gives e.g.
        // 09:00~20:00.
        assertTrue(hours, hours.matches("09:\\d\\d~20:\\d\\d"));
        d.tap("完成");
        assertEquals("修改成功", d.toast());
        assertEquals(StoreManagerActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("阳光花园12幢底商5号"));
        Object s = store();
        assertEquals("13800138009", ReflectionHelpers.getField(s, "storeCustomerPhone"));
        // The server keeps the start and end separately; joined with "~" they must equal the text
        // the form showed.
        assertEquals(hours, ReflectionHelpers.getField(s, "businessBegin") + "~" + ReflectionHelpers.getField(s, "businessEnd"));
    }

    @Test
    public void storeEditRefusals() throws Exception {
        loginAdmin();
        openSetting("门店管理");
        d.tap("编辑");
        d.tap("et_open_time");
        d.tap("确定");
        // Confirming the picker before any hour has been turned is refused.
        assertEquals("请选择时间", d.toast());
        d.tap("开始时间");
        turnHour(20);
        d.tap("结束时间");
        turnHour(9);
        d.tap("确定");
        // A start of 20 and an end of 9 are refused; 取消 then closes the picker without changing
        // the field.
        assertEquals("结束时间要大于开始时间", d.toast());
        d.tap("取消");
        d.type("地址", "");
        d.tap("完成");
        assertEquals("请输入取件地址和电话", d.toast());
        d.type("地址", "阳光花园12幢底商5号");
        d.type("手机号", "0571");
        d.tap("完成");
        assertEquals("请输入正确的手机号", d.toast());
        assertEquals(EditStoreActivity.class, d.top().getClass());
        // After every refusal the server's address is still the original one.
        assertEquals("阳光花园12幢底商3号", ReflectionHelpers.getField(store(), "storePickAddress"));
    }

    @Test
    public void addsAPickupSite() throws Exception {
        loginAdmin();
        // The store details the extra carries, as the server gives them.
        String token = (String) SPUtils.get(d.app, "token", "");
        SotreInfoDetailBean info = RetrofitClient.getClient().getMdInfo(token).execute().body().getData();
        d.start(new Intent(d.app, AddFiledActivity.class).putExtra("fileddata", info));
        String shown = d.screen();
        assertTrue(shown, shown.contains("新增场地") && shown.contains("阳光花园驿站") && shown.contains("浙江省杭州市西湖区"));
        d.tap("完成");
        assertEquals("请输入完整信息", d.toast());
        d.type("地址", "阳光花园3幢门卫室");
        d.type("手机号", "13800138002");
        pickHours("it_open_time", 8, 18);
        d.tap("完成");
        assertEquals("添加成功", d.toast());
        // A successful add finishes the screen.
        assertFalse(d.top() instanceof AddFiledActivity);
        List<Object> fields = serverData("fields");
        // The server had no sites before, so exactly one entry means one site was created.
        assertEquals(1, fields.size());
        assertEquals("阳光花园3幢门卫室", ReflectionHelpers.getField(fields.get(0), "fieldDetail"));
        assertTrue(((String) ReflectionHelpers.getField(fields.get(0), "fieldStart")).startsWith("08:"));
    }

    @Test
    public void voicePromptSwitchesAreKeptPerUser() throws Exception {
        loginAdmin();
        openMe("语音设置");
        assertEquals(VoiceNoticeActivity.class, d.top().getClass());
        CompoundButton forbidden = (CompoundButton) d.find("禁止代收提示音");
        // This prompt starts switched on.
        assertTrue(forbidden.isChecked());
        d.tap("禁止代收提示音");
        d.tap("重复扫描提示音");
        d.back();
        d.tap("语音设置");
        // Leaving and reopening the screen shows that both toggles were saved, while the untouched
        // 电话通知提示音 stays on.
        assertFalse(((CompoundButton) d.find("禁止代收提示音")).isChecked());
        assertFalse(((CompoundButton) d.find("重复扫描提示音")).isChecked());
        assertTrue(((CompoundButton) d.find("电话通知提示音")).isChecked());
        // Stored under the user, where initSound reads them.
        assertEquals(false, SPUtils.get(d.app, "1sound3", true));
        assertEquals(false, SPUtils.get(d.app, "1sound7", true));
        assertEquals(true, SPUtils.get(d.app, "sound3", true));
    }
}
