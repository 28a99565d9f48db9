/*
 * Supplies three KcItemFragment pages, built lazily in getItem with "type" arguments 3, 2 and -1
 * for positions 0, 1 and 2. Scans are routed to the page the caller names, while updateStock
 * reaches every page that exists so all of them see the same edit. instantiateItem points the
 * fields at the fragment actually attached, including one the FragmentManager restored. The shared
 * view pool comes from the first page.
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

public class KcAdapter2 extends FragmentPagerAdapter {
    KcItemFragment dck;
    KcItemFragment ck;
    KcItemFragment th;

    public KcAdapter2(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Pages not yet created are skipped.
     */
    public void updateStock(BarcodeDetailBean.ListDTO listDTO, String oldCode) {
        if (dck != null) dck.updateStock(listDTO, oldCode);
        if (ck != null) ck.updateStock(listDTO, oldCode);
        if (th != null) th.updateStock(listDTO, oldCode);

    }

    /**
     * Returns the first page's pool, or null before that page exists.
     */
    public RecyclerView.RecycledViewPool getPoll() {
        return dck == null ? null : dck.getPoll();
    }

    /**
     * Positions 0 and 1 go to the first two pages, and any other value goes to the third. A scan
     * for a page not yet created is dropped.
     */
    public void handleScanData(String code, int position) {
        if (position == 0) {
            if (dck != null) {
                dck.handleScanData(code);
            }
        } else if (position == 1) {
            if (ck != null) {
                ck.handleScanData(code);
            }
        } else {
            if (th != null) {
                th.handleScanData(code);
            }
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A fragment is created once for each position and reused on later calls.
        if (position == 0) {
            if (dck == null) {
                dck = new KcItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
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
        // Picks up a fragment restored by the FragmentManager, which never passes through getItem.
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
        return 3;
    }
}
