/*
 * Tabbed stock screen that keeps a three-tab TabLayout and a ViewPager of KcAdapter2 pages in step
 * in both directions. Selecting a tab moves the pager, and selecting a page selects its tab. Scan
 * data is passed to the adapter together with the current page index. The change*Num methods
 * rewrite individual tab labels with counts. The starting page comes from the "position" argument.
 */
package com.evrovel.fengzhan.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.KcAdapter2;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.google.android.material.tabs.TabLayout;

/**
 * @Description:库存
 */
public class KcFragment2 extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Array order fixes the tab indices 0, 1 and 2 that the change*Num methods write to.
     */
    private String[] titles = {"  入库  ", "  出库  ", "  退回  "};
    //是否在左右滑动
    private boolean moving = false;

    @Override
    public int getFragmentID() {
        return R.layout.kc_fragment2;
    }

    /**
     * Passes the current page index so the adapter can route the scan to the visible page.
     */
    public void handleScanData(String num) {
        if (viewPager.getAdapter() == null)
            return;
        ((KcAdapter2) viewPager.getAdapter()).handleScanData(num, viewPager.getCurrentItem());
    }

    public boolean isMoving() {
        return moving;
    }


    @Override
    public void initData(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(3);
        initTabLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab calls back into onTabSelected and setCurrentItem, so the check
                // stops a change that started from a tab from selecting it again.
                if (tabLayout.getSelectedTabPosition()!=position)
                    tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager states 1 (dragging) and 2 (settling) count as moving; 0 (idle) clears
                // it.
                if (state > 0) {
                    //正在滑动
                    moving = true;
                } else {
                    moving = false;
                }
            }
        });
        viewPager.setAdapter(new KcAdapter2(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        // Requires arguments holding "position"; getInt gives 0 when the key is missing, and
        // position 2 opens the third tab.
        viewPager.setCurrentItem(getArguments().getInt("position")); //默认选中哪个界面

    }

    /**
     * The position goes into the arguments only when no fragment is found under "kc" and a new one
     * is created; a fragment already present is moved with changePosition instead.
     */
    public static void showFragment(final FragmentActivity activity, boolean show,int tabPosition) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("kc");
        final FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new KcFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", tabPosition);
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content, fragment, "kc");
        }else {
            ((KcFragment)fragment).changePosition(tabPosition);
        }
        if (show) {
            fragmentTransaction.show(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    public void initTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        // The listener is registered after every tab is added, so the automatic selection of the
        // first added tab is not reported to it.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab selections that arrive before the adapter is set are ignored.
        if (viewPager.getAdapter() == null)
            return;
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Writes tab 0, as changeRkNum also does, so whichever runs last sets that label.
     */
    public void changeDckNum(int num) {
        tabLayout.getTabAt(0).setText("  待出库(" + num + ")  ");
    }

    public void updateStock(BarcodeDetailBean.ListDTO listDTO, String num) {
        if (viewPager.getAdapter() == null)
            return;
        ((KcAdapter2) viewPager.getAdapter()).updateStock(listDTO, num);
    }

    public void changeThNum(int num) {
        tabLayout.getTabAt(2).setText("  退回(" + num + ")  ");
    }

    public void changeRkNum(int num) {
        tabLayout.getTabAt(0).setText("  入库(" + num + ")  ");
    }

    public void changeCkNum(int num) {
        // For example, num 4 sets tab 1's label to its title with "(4)" inside the padding spaces.
        tabLayout.getTabAt(1).setText("  出库(" + num + ")  ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public RecyclerView.RecycledViewPool getPoll() {
        // Returns null until initData has set the adapter; after that it returns the adapter's
        // pool.
        if (viewPager.getAdapter()==null)
            return null;
        return ((KcAdapter2) viewPager.getAdapter()).getPoll();
    }
}
