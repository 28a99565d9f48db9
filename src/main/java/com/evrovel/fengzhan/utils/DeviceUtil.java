package com.evrovel.fengzhan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceUtil {

    /**
     * True on the X9 handheld, which scans with its built-in hardware scanner.
     */
    public static boolean isX9() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("X9");
    }

    /**
     * The device serial number as the system property exposes it, else Build.SERIAL.
     */
    public static String getSunmiSn() {
        String sn = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            sn = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sn == null || sn.isEmpty()) {
            sn = Build.SERIAL;
        }
        return sn;
    }

    /**
     * Opens the system installer for an apk downloaded to getExternalFilesDir("download").
     */
    public static void install(Context ctx, String apkFileName) {
        File file = new File(ctx.getExternalFilesDir("download"), apkFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }
}
