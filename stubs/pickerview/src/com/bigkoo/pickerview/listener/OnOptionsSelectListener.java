// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which the registry does not serve.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Gets the chosen index on each of the three option wheels.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
