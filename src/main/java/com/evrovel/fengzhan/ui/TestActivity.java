/*
 * Test screen that reads the text field and, if the field is not empty, hands its text to print or
 * print2.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;

import java.io.UnsupportedEncodingException;

public class TestActivity extends BaseActivity {
    @Override
    public int getResID() {
        return R.layout.test_layout;
    }

    @Override
    public void initData() {

    }

    /**
     * Empty input is skipped. An UnsupportedEncodingException from print is logged and swallowed.
     */
    public void printText(View view) {
        String text = ((EditText) findViewById(R.id.edit)).getText().toString();
        if (!TextUtils.isEmpty(text)) {
            try {
                print(text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as printText, but it calls print2.
     */
    public void printText2(View view) {
        String text = ((EditText) findViewById(R.id.edit)).getText().toString();
        if (!TextUtils.isEmpty(text)) {
            try {
                print2(text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
