/*
 * Shows three pages of waybills grouped by age ranges in a ViewPager and keeps them in step with a
 * TabLayout. A tab click moves the pager, and a page swipe selects the matching tab. The moving
 * flag follows the pager's scroll state for isMoving. getRecycledViewPool exposes one shared pool,
 * and changeTime1 to changeTime3 rewrite the tab labels with a count.
 */
package com.evrovel.fengzhan.ui;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.CsjAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

public class CsjActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles = new String[]{"3~4天", "5~7天", "7天以上"};
    boolean moving = false;
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return recycledViewPool;
    }

    @Override
    public void initData() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        // With a limit of 3 and three tabs, every page is kept alive once it is created.
        viewPager.setOffscreenPageLimit(3);
        initTabLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard stops a loop in which selecting the tab calls onTabSelected, which
                // sets the current item again.
                if (tabLayout.getSelectedTabPosition() != position) {
                    tabLayout.getTabAt(position).select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging (1) and settling (2) count as moving. Idle (0) does not.
                if (state > 0) {
                    moving = true;
                } else {
                    moving = false;
                }
            }
        });
        // The adapter is set last, which is why onTabSelected returns early while it is still
        // null.
        viewPager.setAdapter(new CsjAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
    }

    public void initTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (viewPager.getAdapter() == null) {
            return;
        }
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Tab indexes 0 to 2 follow the order of titles, and the tabs must exist first. For example,
     * changeTime1(5) sets the label "  3~4天 (5)  ".
     */
    public void changeTime1(int n) {
        tabLayout.getTabAt(0).setText("  3~4天 (" + n + ")  ");
    }

    public void changeTime2(int n) {
        tabLayout.getTabAt(1).setText("  5~7天 (" + n + ")  ");
    }

    public void changeTime3(int n) {
        tabLayout.getTabAt(2).setText("  7天以上 (" + n + ")  ");
    }

    @Override
    public int getResID() {
        return R.layout.csj;
    }
}
