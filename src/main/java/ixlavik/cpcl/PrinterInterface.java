package ixlavik.cpcl;

import android.bluetooth.BluetoothSocket;

/**
 * One printer link; T is the configuration that says which printer to reach.
 */
public interface PrinterInterface<T> {
    void setConfigObject(T config);

    void connect(T config);

    void disConnect();

    ConnectStateEnum getConnectState();

    BluetoothSocket getBluetoothSocket();

    void writeMsg(byte[] data);

    void writeMsgAsync(byte[] data, int length);
}
