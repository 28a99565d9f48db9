package com.evrovel.fengzhan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.evrovel.fengzhan.customview.AutoNextLineLinearlayout;

/**
 * A RadioGroup whose buttons are laid out left to right and wrap onto a new line when the width
 * runs out; checking still works as in RadioGroup.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = AutoNextLineLinearlayout.measureLines(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        AutoNextLineLinearlayout.layoutLines(this, r - l);
    }
}
