/*
 * Shows the soft keyboard for an EditText and hides it for a view's window, both through the
 * system InputMethodManager.
 */
package com.evrovel.fengzhan.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    public static void openKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN);
        // toggleSoftInput with SHOW_FORCED follows showSoftInput as a second request to show the
        // keyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of an attached view; flags 0 put no condition on how the
        // keyboard was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
