/*
 * Shows app-wide toasts through one shared instance. It keeps the last toast and cancels it before
 * showing the next, so messages replace each other instead of queuing.
 */
package com.evrovel.fengzhan.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.evrovel.fengzhan.base.FzApplication;

/**
 * App-wide toasts; a new toast replaces the one still showing.
 */
public class ToastUtil {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ToastUtil instance = new ToastUtil();
    private Toast toast;

    public static ToastUtil getInstance() {
        return instance;
    }

    public void showCenter(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    /**
     * An error stays longer.
     */
    public void showError(String msg) {
        show(msg, Toast.LENGTH_LONG, true);
    }

    public void showMsg(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    private void show(String msg, int duration, boolean center) {
        if (toast != null) {
            toast.cancel();
        }
        // Toasts use the application context, so callers pass none; showCenter and showError
        // centre the toast, while showMsg keeps the system's default position.
        toast = Toast.makeText(FzApplication.getInstance(), msg, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
