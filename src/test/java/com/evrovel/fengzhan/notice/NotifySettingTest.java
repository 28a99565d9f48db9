/*
 * Checks the notify settings screen, the SMS template screen (ModelActivity) and the monthly
 * statistics screen. A setting or template is saved at the server and then read back from SPUtils
 * under keys that start with the current user. A resend from the failed list then shows the saved
 * template in the server log. Removing those stored keys shows how both screens act without synced
 * settings. The last tests start screens directly with intents, the last one without logging in.
 */
package com.evrovel.fengzhan.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.ui.ModelActivity;
import com.evrovel.fengzhan.ui.NotifySettingActivity;
import com.evrovel.fengzhan.ui.NotifyTongjiActivity;
import com.evrovel.fengzhan.ui.SendNotifyActivity;
import com.evrovel.fengzhan.ui.SmsModelActivity;
import com.evrovel.fengzhan.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;

/** Job 29: notify rules and SMS templates; the statistics and template screens the host starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NotifySettingTest {
    /**
     * Each {…} placeholder is filled with store or parcel data when a notice is written.
     */
    private static final String SECOND_TEMPLATE = "【{门店名称}】凭取件码{取件码}到{取件地址}领取您的{快递品牌}包裹，营业时间{营业时间}";

    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) d.stop();
    }

    @Test
    public void rulesAreSavedAndReloaded() throws Exception {
        d = Notices.open(seed -> { });
        d.tap("我的");
        d.tap("通知设置");
        assertEquals(NotifySettingActivity.class, d.top().getClass());
        String screen = d.screen();
        assertTrue(screen, screen.contains("不延时") && screen.contains("同一手机号同一时段的多个包裹合并为一条通知"));
        assertTrue(screen, screen.contains("{取件码}"));

        // Push type two, delayed by 60 minutes; before the save the label reads 延时1小时.
        d.tap("推送方式二");
        d.tap("延时发送");
        d.tap("60分钟");
        assertTrue(d.screen().contains("延时1小时"));
        d.tap("保存");
        assertEquals("保存成功", d.toast());
        // UpdateSysSettingService reloaded the settings: the screen opened again shows them.
        String user = (String) SPUtils.get(d.app, "currentUser", "");
        // Stored under the user name plus "notifysetting". The value is a string holding JSON with
        // escaped quotes, hence the \" in the search.
        String stored = (String) SPUtils.get(d.app, user + "notifysetting", "");
        assertTrue(stored, stored.contains("\\\"delay_time\\\":60") && stored.contains("\\\"push_type\\\":1"));
        d.back();
        d.tap("通知设置");
        // Reloaded from the stored setting, the label reads 延时一小时, not 延时1小时 as before the save.
        assertTrue(d.screen().contains("延时一小时"));
        // The chosen push type's mark is drawn selected, the other one not.
        int[] selected = {android.R.attr.state_selected};
        // stateSetMatches is true when the drawable's current state includes state_selected.
        assertTrue(StateSet.stateSetMatches(selected, ((ImageView) d.find("check2")).getDrawable().getState())
                && !StateSet.stateSetMatches(selected, ((ImageView) d.find("check1")).getDrawable().getState()));
    }

    // A template picked on ModelActivity (after its preview) is saved at the server: the settings
    // screen shows it and the next inbound notice is written with it.
    @Test
    public void templateIsPreviewedAndSaved() throws Exception {
        d = Notices.open(Notices.parcels(Notices.parcel("73111122223333", "1", "13512340001", 3, -1)));
        d.tap("我的");
        d.tap("通知设置");
        d.tap("入库短信模板");
        assertEquals(ModelActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("入库短信模板"));
        assertFalse(d.screen().contains("温馨提醒"));

        // The row is found by the full template text; tapping tv1 opens the preview.
        View second = Notices.row(d, SECOND_TEMPLATE);
        second.findViewById(R.id.tv1).performClick();
        d.settle();
        String preview = d.screen();
        // The preview fills the placeholders with the store's sample data, including a sample pick
        // code.
        assertTrue(preview, preview.contains("【阳光花园驿站】凭取件码5-1-8888到阳光花园12幢底商3号领取您的中通快递包裹，营业时间08:00-21:30"));
        assertTrue(preview, preview.contains("门店名称：阳光花园驿站"));
        d.tap("使用此模板");
        assertEquals("操作成功", d.toast());
        assertTrue(d.screen().contains("#model_content " + SECOND_TEMPLATE));
        d.back();
        assertTrue(d.screen().contains(SECOND_TEMPLATE));

        d.back();
        // Back on the home tab, a resend from the failed list uses the saved template.
        d.tap("首页");
        d.tap("通知统计");
        Notices.tick(d, "7311 1122 2233 33");
        d.tap("批量操作");
        d.tap("重新发送");
        // The real notice uses the parcel's own pick code: shelf 03-0101 and the last four waybill
        // digits 3333 give 03-0101-3333.
        assertEquals(1, Notices.log(d, "SMS to 13512340001: 【阳光花园驿站】凭取件码03-0101-3333到").size());
    }

    // Without the settings of the config sync the notify screen has no setting id: the server
    // refuses the save; the template screen has nothing to edit and closes.
    @Test
    public void settingsThatWereNeverSyncedAreNotSaved() throws Exception {
        d = Notices.open(seed -> { });
        String user = (String) SPUtils.get(d.app, "currentUser", "");
        // Removing both stored keys leaves the screens as if the config had never synced.
        SPUtils.remove(d.app, user + "notifysetting");
        SPUtils.remove(d.app, user + "notifymodel");
        d.tap("我的");
        d.tap("通知设置");
        d.tap("保存");
        assertEquals("配置不存在", d.toast());
        d.tap("入库短信模板");
        // The template screen closes at once, so the settings screen stays on top.
        assertEquals(NotifySettingActivity.class, d.top().getClass());
    }

    @Test
    public void monthlyStatisticsCountTheNotices() throws Exception {
        // A failed notice 0 hours old always falls in the current month.
        d = Notices.open(Notices.parcels(Notices.parcel("73111122223333", "1", "13512340001", 0, -1)));
        d.start(new Intent(d.app, NotifyTongjiActivity.class));
        String now = d.screen();
        LocalDateTime t = LocalDateTime.now();
        // Notices of the seed: 1, 2, 30, 80 and 100 hours old (one failed), and the new failed one.
        int num = 1, fail = 1;
        // Counts the seed notices that fall in this month. With all five in it, num is 6 and fail
        // 2, giving "通知：6，成功：4，失败：2"; at 01:00 on a month's 2nd, the 30-hour-old one and the older
        // ones fall in the month before.
        for (int hours : new int[]{1, 2, 30, 80, 100}) {
            if (t.minusHours(hours).getMonth() == t.getMonth()) {
                num++;
                if (hours == 2) fail++;
            }
        }
        assertTrue(now, now.contains("通知：" + num + "，成功：" + (num - fail) + "，失败：" + fail));
        assertTrue(now, now.contains(t.toLocalDate().toString()));

        // The picker opens by its label with the current year and a two-digit month, such as
        // "2024年03月".
        d.tap("选择月份: " + t.getYear() + "年" + String.format("%02d", t.getMonthValue()) + "月");
        ((WheelView) d.top().findViewById(R.id.year)).setCurrentItem(0);
        d.tap("保存");
        assertEquals("未获取到相关数据", d.toast());
        // With no data the result block rl2 is hidden.
        assertFalse(d.top().findViewById(R.id.rl2).isShown());
    }

    @Test
    public void hostStartedTemplateAndSendScreensOpen() throws Exception {
        // server alone, with no login: these two screens are started straight from intents.
        d = Notices.server(seed -> { });
        d.start(new Intent(d.app, SmsModelActivity.class));
        assertEquals(SmsModelActivity.class, d.top().getClass());
        d.start(new Intent(d.app, SendNotifyActivity.class));
        assertTrue(d.screen().contains("发送通知"));
    }
}
