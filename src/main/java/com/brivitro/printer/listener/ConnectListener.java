package com.brivitro.printer.listener;

import com.brivitro.printer.DeviceInfo;

/**
 * Result of connecting to a printer: onSuccess once the link is up, onError when it fails,
 * times out or drops.
 */
public interface ConnectListener {
    void onSuccess(DeviceInfo deviceInfo);

    void onError(int errorCode, String msg);
}
