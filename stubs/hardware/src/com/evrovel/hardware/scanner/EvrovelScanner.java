// Stand-in for the device vendor's hardware SDK (com.evrovel.hardware), which is not published.
package com.evrovel.hardware.scanner;

import android.os.Handler;
import android.os.Looper;

/**
 * The device's barcode scanner. There is no scan engine here: a barcode read by the device is
 * handed in through deliver, and reaches the registered listener on the main thread while the
 * scanner is open.
 */
public class EvrovelScanner {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mOpen;
    private volatile Scanner2Wei.Scanner2weiListener mListener;

    public void open() {
        mOpen = true;
    }

    public void setScannerListener(Scanner2Wei.Scanner2weiListener listener) {
        mListener = listener;
    }

    public void removeScannerListener() {
        mListener = null;
    }

    /**
     * A barcode read by the device. The listener is looked up when the main thread runs the
     * delivery, so a listener removed in between gets nothing.
     */
    public void deliver(final String code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Scanner2Wei.Scanner2weiListener listener = mListener;
                if (mOpen && listener != null) {
                    listener.getScanData(code);
                }
            }
        });
    }
}
