/*
 * Holds the Bluetooth device that EdrDriver connects to; toString joins the device's name and
 * address with a "|" separator.
 */
package ixlavik.cpcl;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {
	public BluetoothDevice mBluetoothDevice;
	public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
		this.mBluetoothDevice = bluetoothDevice;
	}
	
	@Override
	public String toString() {
		return mBluetoothDevice.getName()+"|"+mBluetoothDevice.getAddress();
	}
}
