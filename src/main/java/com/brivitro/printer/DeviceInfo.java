/*
 * Collects what the printer reports about a connection: the Bluetooth socket of the link, plus
 * text fields for battery, firmware, company, device and SDK versions and the MAC address.
 */
package com.brivitro.printer;

import android.bluetooth.BluetoothSocket;

/**
 * What is known about the connected printer, filled in by the printer and handed to
 * ConnectListener.onSuccess.
 */
public class DeviceInfo {
    /**
     * The socket reference is stored as given; this class neither opens nor closes it.
     */
    private BluetoothSocket socket;
    /**
     * Each field stays null until its setter runs, and values are kept as the printer's text, so
     * battery is whatever string was reported.
     */
    private String currentBattery;
    private String firmwareVersion;
    private String companyName;
    private String deviceVersion;
    private String mac;
    private String sdkVersion;

    public DeviceInfo() {
    }

    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    public void setCurrentBattery(String currentBattery) {
        this.currentBattery = currentBattery;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
