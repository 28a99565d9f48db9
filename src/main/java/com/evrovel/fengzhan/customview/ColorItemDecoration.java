/*
 * Draws a thin divider under every RecyclerView item except the last, in light gray or a color
 * given as a string. getItemOffsets reserves the gap and onDraw paints into it, so both must keep
 * the same last-item rule.
 */
package com.evrovel.fengzhan.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ColorItemDecoration extends RecyclerView.ItemDecoration {

    Paint mPaint;
    int height;

    public ColorItemDecoration(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#E5E5E5"));

        height = 1;
    }

    /**
     * The string goes to Color.parseColor, which throws IllegalArgumentException for a value it
     * cannot parse.
     */
    public ColorItemDecoration(String color){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor(color));

        height = 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        try {
            int pos = parent.getChildAdapterPosition(view);
            // With 5 items, positions 0 to 3 get a 1-pixel bottom offset and position 4 gets none;
            // an exception, such as from a missing adapter, is printed and leaves the offset as
            // super set it.
            if (pos != parent.getAdapter().getItemCount()-1)
                outRect.bottom = height;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i=0;i<childCount;i++){
            View child = parent.getChildAt(i);
            // Skips the child bound to the adapter's last item, matching getItemOffsets.
            if (parent.getChildAdapterPosition(child) != parent.getAdapter().getItemCount()-1) {
                float left = child.getBottom();
                float right = parent.getPaddingLeft();
                float top = child.getBottom() + height;
                float bottom = parent.getWidth() - parent.getPaddingRight();
                // The rectangle runs from the parent's left padding to its width minus right
                // padding, and from the child's bottom down height pixels, filling the reserved
                // gap.
                c.drawRect(right, left, bottom, top, mPaint);
            }
        }
    }
}
