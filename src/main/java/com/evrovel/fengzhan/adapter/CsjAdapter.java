/*
 * Supplies three pages to a pager, each a CsjFragment told its kind through a "type" argument: 1,
 * 2 and 3 for positions 0, 1 and 2. Each fragment is created on first request and cached in its
 * own field, so later calls return the same instance.
 */
package com.evrovel.fengzhan.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovel.fengzhan.fragment.CsjFragment;

public class CsjAdapter extends FragmentPagerAdapter {
    CsjFragment fragment;
    CsjFragment fragment2;
    CsjFragment fragment3;

    public CsjAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);

    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        if(position==0){
            if(fragment==null){
                fragment = new CsjFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                fragment.setArguments(bundle);
            }
            return fragment;
        }else if(position==1){
            if(fragment2==null){
                fragment2 = new CsjFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type",2);
                fragment2.setArguments(bundle2);
            }

            return fragment2;

        }else {
            // Every position other than 0 and 1 maps to the third fragment, which has type 3.
            if(fragment3==null){
                fragment3 = new CsjFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type",3);
                fragment3.setArguments(bundle3);
            }
            return fragment3;
        }


    }

    @Override
    public int getCount() {
        // This count must match the three cases handled in getItem.
        return 3;
    }

}
