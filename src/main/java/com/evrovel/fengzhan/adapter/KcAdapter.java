/*
 * Supplies KcItemFragment pages, each created with its own "type" argument, and keeps a reference
 * to each page so that scans, stock updates and the recycled view pool can be passed to it.
 * getCount reports a single page, and scans and the pool go to the first page's fragment.
 * References are set both when getItem creates a fragment and when instantiateItem returns one.
 * The second case covers fragments the FragmentManager restores without calling getItem.
 */
package com.evrovel.fengzhan.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.fragment.KcItemFragment;

public class KcAdapter extends FragmentPagerAdapter {
    /**
     * These fields stay null until the pager asks for their page, and each forwarding method skips
     * a null one.
     */
    KcItemFragment dck;
    KcItemFragment ck;
    KcItemFragment th;

    public KcAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
    /**
     * Scans go only to the first page, whose fragment is known only once page 0 has been instantiated.
     */
    public void handleScanData(String code) {
        if (dck != null) {
            dck.handleScanData(code);
        }
    }
    /**
     * Returns the first page's pool, or null before that page exists.
     */
    public RecyclerView.RecycledViewPool getPoll() {
        return dck == null ? null : dck.getPoll();
    }

    public void updateStock(BarcodeDetailBean.ListDTO listDTO, String oldCode) {
        if (dck != null) dck.updateStock(listDTO, oldCode);
        if (ck != null) ck.updateStock(listDTO, oldCode);
        if (th != null) th.updateStock(listDTO, oldCode);


    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A fragment is created once for each position and reused on later calls.
        if (position == 0) {
            if (dck == null) {
                dck = new KcItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                dck.setArguments(bundle);
            }
            return dck;
        } else if (position == 1) {
            if (ck == null) {
                ck = new KcItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                ck.setArguments(bundle);
            }
            return ck;
        } else {
            if (th == null) {
                th = new KcItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", -1);
                th.setArguments(bundle);
            }
            return th;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment the FragmentManager already holds under this
        // page's tag and calls getItem only otherwise. The fields are therefore set to the
        // instance actually shown.
        Object item = super.instantiateItem(container, position);
        if (item instanceof KcItemFragment) {
            if (position == 0) {
                dck = (KcItemFragment) item;
            } else if (position == 1) {
                ck = (KcItemFragment) item;
            } else {
                th = (KcItemFragment) item;
            }
        }
        return item;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
