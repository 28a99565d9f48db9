// Stand-in for the WheelView library (com.contrarywind), which the registry does not serve.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * One picker wheel, drawn and scrolled by Android's NumberPicker. It shows a list of texts and
 * reports the index of the item in the middle.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Items are chosen by turning the wheel, not typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /**
     * Applies to the middle item's text; NumberPicker draws the other items itself.
     */
    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Replaces the items; the current index is kept when it still exists, else the last item is
     * taken. An empty list shows one blank item.
     */
    public void setItems(List<String> items) {
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    /**
     * Text colour and size of the items; NumberPicker takes these from API 29 on, older versions
     * keep the theme's.
     */
    public void setTextStyle(int color, float sizePx) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
            setTextSize(sizePx);
        }
    }
}
