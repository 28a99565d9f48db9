/*
 * Implements a wrapping flow layout in two passes. measureLines measures every visible child and
 * packs the children into rows to size the group; layoutLines then places them from those measured
 * sizes with the same wrap rule. Both methods are static, so any ViewGroup can call them, but each
 * casts every child's layout params to MarginLayoutParams. The two wrap tests must stay identical,
 * or the laid-out rows will not match the measured height.
 */
package com.evrovel.fengzhan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children are laid out left to right and wrap onto a new line when the
 * width runs out.
 */
public class AutoNextLineLinearlayout extends LinearLayout {

    public AutoNextLineLinearlayout(Context context) {
        super(context);
    }

    public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNextLineLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureLines(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The group's own width is r - l; children are placed in coordinates relative to the
        // group.
        layoutLines(this, r - l);
    }

    /**
     * Measures the group's children in wrapping lines; returns the group's width and height.
     */
    public static int[] measureLines(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int padding = group.getPaddingLeft() + group.getPaddingRight();
        // Without a width limit every child stays on one line; otherwise a line may use the given
        // width minus the horizontal padding.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - padding;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each child is measured against the group's specs after taking off the padding and
            // its own margins, so a MATCH_PARENT child fills the inner width.
            child.measure(getChildMeasureSpec(widthMeasureSpec, padding + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, group.getPaddingTop() + group.getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height));
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line wraps only when it already holds a child, so a child wider than maxLine still
            // gets a line of its own. Example: maxLine 300 with children of 120, 120 and 120 gives
            // lines of 240 and 120, and usedWidth 240.
            if (lineWidth > 0 && lineWidth + w > maxLine) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Flushes the last line, which the loop never closes.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        // EXACTLY keeps the given width; otherwise the width is the widest line plus padding,
        // capped at the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + padding;
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Height is the sum of the line heights plus vertical padding, reconciled with the height
        // spec.
        int height = resolveSize(totalHeight + group.getPaddingTop() + group.getPaddingBottom(), heightMeasureSpec);
        return new int[]{width, height};
    }

    /**
     * Places the measured children of a group of this width in wrapping lines.
     */
    public static void layoutLines(ViewGroup group, int width) {
        int maxRight = width - group.getPaddingRight();
        int x = group.getPaddingLeft();
        int y = group.getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same test as in measureLines: x beyond the left padding means the line is not empty.
            if (x > group.getPaddingLeft() && x + w > maxRight) {
                x = group.getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins shift the child inside its slot, while the advance w includes them.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
