/*
 * Covers the stock tab, the stock query and management screens (KcActivity) and the overdue screen
 * (CsjActivity), each opened from home after Station.open seeds the server. Tests tick rows, run
 * batch sign-out or reminder actions and read the counts in tab titles, labels and result dialogs,
 * while direct RetrofitClient calls change the server behind the app to check refusals and
 * reloads. Helpers locate rows by text, read tab titles, find the view on the visible pager page
 * and count how many hours-ago times fall on today, so date-bound counts hold at any time of day.
 */
package com.evrovel.fengzhan.stock;

import static com.evrovel.fengzhan.stock.Station.parcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.host.AppDriver;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.CsjActivity;
import com.evrovel.fengzhan.ui.KcActivity;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 16 (the stock tab and the stock screens) and 17 (overdue parcels), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StockListTest {
    private AppDriver d;

    @After
    public void tearDown() {
        d.stop();
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    // Ticks a row's box in the shown list.
    private void tick(String waybillPart) {
        // Rows show waybills in groups of four, so callers pass a spaced fragment such as 7312
        // 3456; Station.row throws if no row has it.
        View row = Station.row(d.find("list"), waybillPart);
        row.findViewById(R.id.checkbox).performClick();
        // Settles so the selection count reflects the click before the next assertion.
        d.settle();
    }

    private String log() {
        return String.join("\n", d.server.log());
    }

    @Test
    public void stockTabSignsOutTheTickedParcels() throws Exception {
        // With no parcels added, the base seed leaves four parcels waiting to be signed out.
        d = Station.open();
        d.tap("库存");
        assertEquals("待出库(4)", text("tv"));
        tick("7312 3456");
        tick("YT12 3456");
        assertEquals("已选2个", text("num"));
        d.tap("批量操作");
        d.tap("出库");
        assertEquals("2", text("total"));
        assertEquals("2", text("success"));
        assertEquals("0", text("fail"));
        d.tap("知道了");
        // 4 minus the 2 signed out leaves 2, and their rows are gone.
        assertEquals("待出库(2)", text("tv"));
        assertFalse(d.screen().contains("7312 3456"));

        // The server's list agrees after a reload; and the home counts follow.
        d.tap("time");
        d.tap("最近一个月");
        assertEquals("待出库(2)", text("tv"));

        // A row opens the parcel's detail.
        d.tap("4612 3456 7890 1");
        assertEquals(NotifyInfoActivity.class, d.top().getClass());
    }

    @Test
    public void stockTabUrgesAndReportsWhatFailed() throws Exception {
        // One added parcel plus the base seed's four makes the 5 that 全选 selects.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 5));
        d.tap("库存");
        d.tap("批量操作");
        d.tap("催取");
        assertEquals("无选中运单", d.toast());

        d.tap("全选");
        assertEquals("已选5个", text("num"));
        d.tap("批量操作");
        d.tap("催取");
        assertEquals("催取成功", d.toast());
        assertTrue(d.screen().contains("已催取"));
        assertTrue(log().contains("SMS to 13512340001: 【阳光花园驿站】您的顺丰速运包裹(取件码03-0101-0001)已在站5小时"));
        // 13512340002 asked to be called, not texted.
        assertFalse(log().contains("SMS to 13512340002"));

        // One of two was signed out elsewhere meanwhile: the urge is refused as a whole, and the
        // sign-out leaves that row with the server's reason.
        d.tap("全选");
        tick("SF10 0000");
        tick("7312 3456");
        // Signs 73123456789012 out through the API without the app knowing.
        assertEquals(200, RetrofitClient.getClient().chuku("73123456789012", "1").execute().body().getCode());
        d.tap("批量操作");
        d.tap("催取");
        assertEquals("运单73123456789012已出库，无法催取", d.toast());
        // The refusal must not leave the progress dialog showing.
        assertFalse(((BaseActivity) d.top()).progressDialog.isShowing());
        d.tap("批量操作");
        d.tap("出库");
        assertEquals("2", text("total"));
        // SF1000000000001 goes out; 73123456789012 fails because it is already out, and its row
        // stays with the server's reason.
        assertEquals("1", text("success"));
        assertEquals("1", text("fail"));
        d.tap("知道了");
        assertTrue(d.screen().contains("包裹已出库"));
        assertFalse(d.screen().contains("SF10 0000"));
    }

    @Test
    public void stockScreensByTabDateAndCourier() throws Exception {
        // hoursAgo 0 puts this parcel on today whatever the hour.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 0));
        d.tap("库存查询");
        assertEquals(KcActivity.class, d.top().getClass());
        // 入库 (today, any state): the new SF parcel and the seed's two of the last hours.
        assertTrue(tabs().contains("入库(" + today(0, 1, 2) + ")"));
        d.tap("time");
        d.tap("所有日期");
        assertTrue(tabs().contains("入库(6)"));
        d.tap("company");
        d.tap("中通快递");
        assertTrue(tabs().contains("入库(2)"));
        d.back();

        // These calls change the server before 库存管理 loads, so its counts include one more sign-out
        // and one return.
        RetrofitClient.getClient().chuku("SF1000000000001", "6").execute();
        RetrofitClient.getClient().thck("73123456789012", "1", "客户拒收").execute();
        d.tap("库存管理");
        List<String> titles = tabs();
        // 出库 (today): this one and the seed's parcel signed out an hour ago.
        assertTrue(titles.toString(), titles.contains("出库(" + (1 + today(1)) + ")"));
        d.tap("退回");
        assertTrue(tabs().contains("退回(1)"));
        // Station.row throws if the returned parcel is absent, so this line is the assertion.
        Station.row(shown(R.id.list), "7312 3456 7890 12");
    }

    private List<String> tabs() {
        // Collects the trimmed title of every tab, e.g. 入库(6), so tests can compare whole titles.
        com.google.android.material.tabs.TabLayout tabLayout = (com.google.android.material.tabs.TabLayout) d.find("tabLayout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString().trim());
        }
        return titles;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void stockTabPagesAndSearches() throws Exception {
        ShadowBuild.setModel("X9");
        String[] parcels = new String[12];
        for (int i = 0; i < parcels.length; i++) {
            // For i = 2 this gives SF1000000000112 on shelf 03-0112, taken in 5 hours ago; the
            // pick code scanned below follows from it.
            parcels[i] = parcel("SF10000000001" + (10 + i), "6", "135123401" + (10 + i), "03-01" + (10 + i), 3 + i);
        }
        d = Station.open(parcels);
        d.tap("库存");
        // 12 added parcels plus the base seed's 4.
        assertEquals("待出库(16)", text("tv"));
        RecyclerView list = (RecyclerView) d.find("list");
        // The adapter count runs one above the parcels loaded: 11 before the scroll, 17 once all
        // 16 are in, and 2 for the single search hit below.
        assertEquals(11, list.getAdapter().getItemCount());
        // Scrolling to the last item makes the list load the rest.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        d.settle();
        assertEquals(17, list.getAdapter().getItemCount());

        d.tap("搜索");
        d.type("query_text", "12");
        // Cleared so the toast read next comes from this enter and not an earlier one.
        ShadowToast.reset();
        d.enter("query_text");
        assertEquals("不符合查询规则", d.toast());
        // A scan while searching fills the query: a pick code finds its one parcel.
        d.scan("03-0112-0112");
        // 03-0112-0112 is shelf 03-0112 plus the last four digits of SF1000000000112.
        assertEquals("03-0112-0112", text("query_text"));
        assertEquals("待出库(1)", text("tv"));
        assertEquals(2, list.getAdapter().getItemCount());
        d.tap("取消");
        // Cancelling the search brings back the full count.
        assertEquals("待出库(16)", text("tv"));
    }

    @Test
    public void overdueParcelsByAgeAreUrgedAndSignedOut() throws Exception {
        // 130 and 200 hours join the base seed's overdue parcels.
        d = Station.open(parcel("SF1000000000001", "6", "13512340001", "03-0101", 130),
                parcel("SF1000000000002", "6", "13512340001", "03-0101", 200));
        d.tap("超时件");
        assertEquals(CsjActivity.class, d.top().getClass());
        // 80 hours (3~4 days); 100 and 130 hours (5~7); 200 hours (over 7).
        assertTrue(d.screen().contains("3~4天 (1)"));
        d.tap("全选");
        d.tap("批量操作");
        d.tap("催取");
        assertEquals("催取成功", d.toast());
        // Overdue texts give the age in whole days: 80 hours reads 3天.
        assertTrue(log().contains("SMS to 13512340003: 【阳光花园驿站】您的韵达快递包裹(取件码02-0101-8901)已在站3天"));

        d.tap("5~7天");
        assertTrue(d.screen().contains("5~7天 (2)"));
        // Ticks SF1000000000001 on the 5~7天 page, then signs it out through the API so the
        // reminder below is refused.
        Station.row(shown(R.id.list), "SF1000000000001").findViewById(R.id.checkbox).performClick();
        assertEquals(200, RetrofitClient.getClient().chuku("SF1000000000001", "6").execute().body().getCode());
        // pop_ll on the page shown opens the batch actions.
        shown(R.id.pop_ll).performClick();
        d.settle();
        d.tap("催取");
        assertEquals("运单SF1000000000001已出库，无法催取", d.toast());
        assertFalse(((BaseActivity) d.top()).progressDialog.isShowing());
        d.tap("7天以上");
        assertTrue(d.screen().contains("7天以上 (1)"));
        Station.row(shown(R.id.list), "SF1000000000002").findViewById(R.id.checkbox).performClick();
        shown(R.id.pop_ll).performClick();
        d.settle();
        d.tap("出库");
        assertEquals("1", text("success"));
        d.tap("知道了");
        // The signed-out parcel leaves its bucket, which drops from 1 to 0.
        assertTrue(d.screen().contains("7天以上 (0)"));
        d.tap("3~4天 (1)");
        d.tap("4612345678901");
        assertEquals(NotifyInfoActivity.class, d.top().getClass());
    }

    // The view with this id on the page of the pager now shown.
    private View shown(int id) {
        androidx.viewpager.widget.ViewPager pager = d.top().findViewById(R.id.viewpager);
        // A ViewPager lays its pages side by side; the one whose left edge equals the pager's
        // scroll offset is on screen, e.g. left 720 with scrollX 720 for the second page of a
        // 720-pixel pager.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(id);
        }
        throw new IllegalStateException("no page shown");
    }

    // How many of these times (hours ago) fall on today.
    private static int today(int... hoursAgo) {
        int n = 0;
        for (int h : hoursAgo) {
            // A time counts only if now minus h hours is still today's date: at 01:30, hours 0 and
            // 1 count and 2 does not, so today(0, 1, 2) gives 2.
            if (java.time.LocalDateTime.now().minusHours(h).toLocalDate().equals(java.time.LocalDate.now())) n++;
        }
        return n;
    }
}
