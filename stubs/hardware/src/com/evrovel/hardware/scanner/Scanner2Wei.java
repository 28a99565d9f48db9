// Stand-in for the device vendor's hardware SDK (com.evrovel.hardware), which is not published.
package com.evrovel.hardware.scanner;

import android.graphics.Bitmap;

/**
 * The 2D barcode scanner module; the app uses only its listener type.
 */
public class Scanner2Wei {

    /**
     * Receives what the scanner module reports; only getScanData is fed by EvrovelScanner.
     */
    public interface Scanner2weiListener {
        void getScanData(String data);

        void getData(String data, Bitmap bitmap);

        void getData(String scanCode, String key);

        void getPicture(Bitmap bitmap);

        void getWeight(String weight);

        void savePicture(byte[] b);

        void getVol(String l, String w, String h);
    }
}
