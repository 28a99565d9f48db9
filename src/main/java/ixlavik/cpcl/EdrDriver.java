/*
 * Manages a classic Bluetooth RFCOMM link to a printer. run() connects to the device held in the
 * config bean, then loops reading chunks of up to 1024 bytes and passes each chunk to every
 * registered observer. Connect and disconnect events reach the same observers with states 1 and 0,
 * and the attached BluetoothInterface is given the config before each callback. Any read or write
 * failure calls close(), which clears the running flag, closes the streams and socket, and reports
 * the disconnect.
 */
package ixlavik.cpcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class EdrDriver extends BaseDriver {

	/**
	 * Fixed service UUID used to open the RFCOMM socket, so the printer must advertise a matching
	 * service record.
	 */
	private final UUID uuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket bluetoothSocket;
	private BluetoothEdrConfigBean configBean;

	/**
	 * Cleared by close() or by a failed connect so that readLoop stops; it is volatile because
	 * close() can run on another thread.
	 */
	private volatile boolean running = true;

	private InputStream inputStream;

	private OutputStream outputStream;

	private BluetoothInterface printerInterface;

	public EdrDriver(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
		this.configBean = bluetoothEdrConfigBean;
	}

	/**
	 * Discovery is cancelled first because an active scan slows the connect. On failure, close()
	 * already reports state 0 to observers, and running is left false.
	 */
	private void connect(BluetoothEdrConfigBean config) {
		BluetoothAdapter defalutBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		defalutBluetoothAdapter.cancelDiscovery();
		try {
			bluetoothSocket = config.mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
			bluetoothSocket.connect();
			
			inputStream = bluetoothSocket.getInputStream();
			outputStream = bluetoothSocket.getOutputStream();
			notifyConnected(bluetoothSocket);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			running = false;
			return;
		}
	}

	@Override
	public void run() {
		super.run();
		// Reset here, so a driver that was closed earlier starts reading again when run() is
		// called again.
		running = true;
		connect(configBean);
		// After a failed connect, running is false, so this loop exits at once.
		readLoop();
	}

	private void readLoop() {
		while (bluetoothSocket != null && running) {
			// A new buffer for each read keeps an array already handed to observers from being
			// overwritten. Only the first temp bytes are valid.
			byte[] data = new byte[1024];
			try {
				int temp = inputStream.read(data);
				if (temp != -1) {
					for (PrinterObserver printerObserver : PrinterObserverManager
							.getInstance().getObservers()) {
						if(this.printerInterface != null){
							this.printerInterface.setConfigObject(configBean);
						}
						printerObserver.printerReadMsgCallback(
								this.printerInterface, data, temp);
					}
				}
				Thread.sleep(20);
			} catch (IOException e) {
				e.printStackTrace();
				// A read error while running is still true closes the link and notifies
				// observers. An exit after close() has already been cleaned up, as close() clears
				// running first.
				if (running) {
					close();
				}
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (running) {
					close();
				}
				break;
			}catch (Exception e) {
				e.printStackTrace();
				if (running) {
					close();
				}
				break;
			}
		}
	}

	/**
	 * Returns null when there is no stream or the read fails, and a failure also closes the link.
	 */
	public byte[] readMsg() {
		try {
			if (inputStream != null) {
				return input2byte(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return null;
	}

	/**
	 * Both write overloads lock on this driver, so one command's bytes never interleave with
	 * another's on the stream.
	 */
	public synchronized void write(byte[] data) {
		if (outputStream != null) {
			try {
				outputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				close();
			}
		}
	}

	public synchronized void write(byte[] data, int length) {
		if (outputStream != null) {
			try {
				outputStream.write(data, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				close();
			}
		}
	}
	
	/**
	 * Each call starts its own thread, so the order of several async writes is not guaranteed.
	 */
	public void writeASync(final byte[] data, final int length) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				write(data, length);
			}
		}).start();
	}

	/**
	 * Each resource is closed in its own try, so one failure does not skip the rest. Observers are
	 * notified even when nothing was open.
	 */
	public void close() {
		running = false;
		try{
			if (inputStream != null) {
				inputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if (outputStream != null) {
				outputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if (bluetoothSocket != null) {
				bluetoothSocket.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		notifyDisconnected();
	}

	/**
	 * When no interface is set, observers receive null as the interface. Otherwise the interface
	 * gets the config and socket before each callback.
	 */
	private void notifyConnected(BluetoothSocket bluetoothSocket) {
		for (PrinterObserver printerObserver : PrinterObserverManager
				.getInstance().getObservers()) {
			if(this.printerInterface != null){
				this.printerInterface.setConfigObject(configBean);
				this.printerInterface.setBluetoothSocket(bluetoothSocket);
			}
			printerObserver
					.printerObserverCallback(this.printerInterface, 1);
		}
	}

	private void notifyDisconnected() {
		for (PrinterObserver printerObserver : PrinterObserverManager
				.getInstance().getObservers()) {
			if(this.printerInterface != null){
				this.printerInterface.setConfigObject(configBean);
			}
			printerObserver
					.printerObserverCallback(this.printerInterface, 0);
		}
	}

	@Override
	public ConnectStateEnum getConnectState() {
		// A socket that exists but is not connected also reports NoConnect.
		if (bluetoothSocket == null) {
			return ConnectStateEnum.NoConnect;
		} else {
			return bluetoothSocket.isConnected() ? ConnectStateEnum.Connected
					: ConnectStateEnum.NoConnect;
		}
	}

	public void setPrinterInterface(BluetoothInterface printerInterface) {
		this.printerInterface = printerInterface;
	}
	
	public BluetoothInterface getPrinterInterface(){
		return this.printerInterface;
	}

	public BluetoothSocket getmBluetoothSocket() {
		return bluetoothSocket;
	}

	public void setmBluetoothSocket(BluetoothSocket mBluetoothSocket) {
		this.bluetoothSocket = mBluetoothSocket;
	}

}
