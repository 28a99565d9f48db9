// Stand-in for the device vendor's hardware SDK (com.evrovel.hardware), which is not published.
package com.evrovel.hardware;

import com.evrovel.hardware.scanner.EvrovelScanner;

/**
 * Access point to the device's built-in hardware; the device has one barcode scanner.
 */
public class HardwareManager {
    private static HardwareManager sInstance;

    private final EvrovelScanner mScanner = new EvrovelScanner();

    private HardwareManager() {
    }

    public static synchronized HardwareManager getInstance() {
        if (sInstance == null) {
            sInstance = new HardwareManager();
        }
        return sInstance;
    }

    public EvrovelScanner getScanner() {
        return mScanner;
    }
}
