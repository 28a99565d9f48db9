/*
 * Formats waybill numbers for display through PhoneNumberUtil, and reads the app's version name
 * from the package manager.
 */
package com.evrovel.fengzhan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtils {

    /**
     * Waybill number for display: groups of four characters separated by a space.
     */
    public static String formatBill(String waybill) {
        // Null or empty input is returned unchanged, because formatDanhao calls replaceAll on its
        // argument directly.
        if (TextUtils.isEmpty(waybill)) {
            return waybill;
        }
        return PhoneNumberUtil.formatDanhao(waybill);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package is not found, the version is an empty string instead of an exception.
            return "";
        }
    }
}
