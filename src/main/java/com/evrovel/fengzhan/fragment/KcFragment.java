/*
 * Stock screen that hosts a ViewPager of KcAdapter pages under a title text. Scan data and stock
 * updates are forwarded straight to the adapter. A page-scroll listener records whether a swipe is
 * in progress so callers can check isMoving. showFragment adds or reuses the instance under tag
 * "kc", and changePosition switches pages.
 */
package com.evrovel.fengzhan.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.KcAdapter;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;

/**
 * @Description:库存
 */
public class KcFragment extends BaseFragment {

    //是否在左右滑动
    private boolean moving = false;

    private TextView tv;
    private ViewPager viewPager;

    @Override
    public int getFragmentID() {
        return R.layout.kc_fragment;
    }

    /**
     * Does nothing before initData has set the pager and adapter, or when the requested page is
     * already current.
     */
    public void changePosition(int position){
        if (this.viewPager == null)
            return;
        if (viewPager.getAdapter() == null)
            return;
        if (position == this.viewPager.getCurrentItem())
            return;
        this.viewPager.setCurrentItem(position);
    }

    /**
     * Only valid after initData, since viewPager is read without a null check; scan data is
     * ignored until the adapter is set.
     */
    public void handleScanData(String num) {
        if (viewPager.getAdapter() == null)
            return;
        ((KcAdapter) viewPager.getAdapter()).handleScanData(num);
    }

    public boolean isMoving() {
        return moving;
    }


    @Override
    public void initData(View view) {
        tv = view.findViewById(R.id.tv);
        viewPager = view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so switching pages does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager states 1 (dragging) and 2 (settling) both count as moving; only 0
                // (idle) clears it.
                if (state > 0) {
                    //正在滑动
                    moving = true;
                } else {
                    moving = false;
                }
            }
        });
        // With this behavior only the visible page reaches RESUMED; the others stay at STARTED.
        viewPager.setAdapter(new KcAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

    }

    /**
     * Uses tag "kc", the same tag that KcFragment2.showFragment looks up and casts to KcFragment.
     */
    public static void showFragment(final FragmentActivity activity, boolean show) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("kc");
        final FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new KcFragment();
            fragmentTransaction.add(R.id.content, fragment, "kc");
        }
        if (show) {
            fragmentTransaction.show(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    public void changeDckNum(int num) {
        // The count is appended in parentheses, so num 3 ends the label with "(3)".
        tv.setText("待出库(" + num + ")");
    }

    public void updateStock(BarcodeDetailBean.ListDTO listDTO, String num) {
        if (viewPager.getAdapter() == null)
            return;
        ((KcAdapter) viewPager.getAdapter()).updateStock(listDTO, num);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public RecyclerView.RecycledViewPool getPoll() {
        return null;
    }
}
