/*
 * An EditText whose setText moves the cursor to the end of the new text whenever that text is
 * non-empty; empty text leaves the selection as the framework sets it.
 */
package com.evrovel.fengzhan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (getText()!=null && getText().length() >0)
            setSelection(getText() != null ? getText().length() : 0);
    }

}
