// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which the registry does not serve.
package com.bigkoo.pickerview.listener;

import java.util.Date;

/**
 * Gets the time on the wheels each time the user turns one of them.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
