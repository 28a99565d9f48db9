package com.evrovel.fengzhan.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that survives the RecyclerView "Inconsistency detected" crash
 * (an IndexOutOfBoundsException while laying out after the adapter's data changed under it), and
 * whose scrolling can be switched off.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    private final boolean scrollEnabled;

    public MyLinearLayoutManager(Context context) {
        this(context, true);
    }

    public MyLinearLayoutManager(Context context, boolean scrollEnabled) {
        super(context);
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
