/*
 * Adds bottom spacing under each RecyclerView item, with a separate size for the last item when
 * bottomHeight is positive.
 */
package com.evrovel.fengzhan.customview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    private final int bottomHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight, int bottomHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
        this.bottomHeight = bottomHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        try {
            // For (8, 24) items get 8 and the last gets 24; for (8, 0) every item gets 8. An
            // exception is printed and leaves the offset unchanged.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount()-1 && bottomHeight > 0)
                outRect.bottom = bottomHeight;
            else
                outRect.bottom = verticalSpaceHeight;
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
