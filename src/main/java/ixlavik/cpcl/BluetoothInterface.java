package ixlavik.cpcl;

import android.bluetooth.BluetoothSocket;

/**
 * Classic Bluetooth link. connect() starts an EdrDriver thread that opens the RFCOMM socket and
 * then reads from it; observers learn the outcome through PrinterObserverManager.
 */
public class BluetoothInterface implements PrinterInterface<BluetoothEdrConfigBean> {
    private BluetoothEdrConfigBean configBean;
    private BluetoothSocket bluetoothSocket;
    private EdrDriver edrDriver;

    public BluetoothInterface() {
    }

    @Override
    public void setConfigObject(BluetoothEdrConfigBean config) {
        this.configBean = config;
    }

    /**
     * Returns at once; the connect itself runs on the driver thread.
     */
    @Override
    public void connect(BluetoothEdrConfigBean config) {
        this.configBean = config;
        disConnect();
        edrDriver = new EdrDriver(config);
        edrDriver.setPrinterInterface(this);
        edrDriver.start();
    }

    @Override
    public void disConnect() {
        if (edrDriver != null) {
            edrDriver.close();
        }
    }

    @Override
    public ConnectStateEnum getConnectState() {
        if (edrDriver == null) {
            return ConnectStateEnum.NoConnect;
        }
        return edrDriver.getConnectState();
    }

    /**
     * The socket of the last successful connect, set by the driver.
     */
    @Override
    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    @Override
    public void writeMsg(byte[] data) {
        edrDriver.write(data);
    }

    @Override
    public void writeMsgAsync(byte[] data, int length) {
        edrDriver.writeASync(data, length);
    }
}
