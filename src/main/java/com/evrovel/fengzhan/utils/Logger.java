/*
 * Writes error-level log lines under the app tag, or under a tag the caller passes.
 */
package com.evrovel.fengzhan.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "fengzhan";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
