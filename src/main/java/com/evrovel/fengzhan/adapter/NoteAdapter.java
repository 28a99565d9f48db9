/*
 * Supplies three NoteFragment pages for a ViewPager, each given the same Stock under "data" and an
 * int "type" of 0, 1 or 2. Each fragment is built on its first request and cached in a field, so
 * later getItem calls for a position return the same instance.
 */
package com.evrovel.fengzhan.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.fragment.NoteFragment;

public class NoteAdapter extends FragmentPagerAdapter {

    NoteFragment notify;
    NoteFragment caozuo;
    NoteFragment push;

    Stock stock;

    /**
     * This constructor leaves stock null, so every page receives a null "data" argument.
     */
    public NoteAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public NoteAdapter(FragmentManager fm, int behavior,Stock stock1) {
        super(fm, behavior);
        stock = stock1;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets type 0 and position 1 gets type 1; every other position, which given
        // getCount means 2, gets type 2.
        if (position == 0){
            if (caozuo == null){
                caozuo = new NoteFragment();
                Bundle b = new Bundle();
                b.putInt("type",0);
                b.putParcelable("data" ,stock);
                caozuo.setArguments(b);
            }
            return caozuo;
        } else if (position == 1){
            if (notify == null){
                notify = new NoteFragment();
                Bundle b = new Bundle();
                b.putInt("type",1);
                b.putParcelable("data" ,stock);
                notify.setArguments(b);
            }
            return notify;
        } else {
            if (push == null){
                push = new NoteFragment();
                Bundle b = new Bundle();
                b.putInt("type",2);
                b.putParcelable("data" ,stock);
                push.setArguments(b);
            }
            return push;
        }

    }

    @Override
    public int getCount() {
        return 3;
    }
}
