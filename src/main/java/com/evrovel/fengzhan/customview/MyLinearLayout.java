/*
 * Pairs an EditText, the first child, with a clear control, the second: the control shows when the
 * text is non-empty, hides when empty, and clears the text when clicked. Wiring happens on attach
 * and the text listener is removed on detach; a touch in the right fifth of the layout also clears
 * while the control is visible.
 */
package com.evrovel.fengzhan.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout implements TextWatcher,View.OnClickListener {

    EditText editText;
    View del;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the children are not an EditText and a view, the exception is printed and fields not
        // yet set stay null, which the null checks below allow for.
        try {
            editText = (EditText) getChildAt(0);
            del = getChildAt(1);
            editText.addTextChangedListener(this);
            del.setOnClickListener(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for every event type, not just taps: for width 500, any x above 400 clears; the
        // event is still passed on.
        if (ev.getX() > getWidth() * 4/5 && del !=null && del.getVisibility() == VISIBLE){
            del.callOnClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (editText == null) return;
        editText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (del == null) return;
        if (s.length() >0){
            del.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the control's space in the layout.
            del.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (editText == null) return;
        editText.getText().clear();
    }
}
