package com.evrovel.fengzhan.print;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth label printer for the tests and the start command: a device bonded to an enabled
 * adapter, with Robolectric's RFCOMM socket. It keeps what the app writes to the socket (the
 * print), and while the link is up it reports on its own, every 25 ms, in turn its status
 * (1D 99 s FF) and its firmware line: the app's status and firmware queries are empty byte
 * arrays (zkBluetoothPrinter), which never reach a printer, so only a printer that reports by
 * itself answers them. A bonded headset is there too, as on a phone.
 */
public class BtPrinter {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "XT423";
    public static final String HEADSET = "66:77:88:99:AA:BB";
    static final Charset GBK = Charset.forName("GBK");

    /** The status report of a ready printer (bits of the third byte: paper out, lid open, too hot). */
    private static final byte[] READY = {0x1D, (byte) 0x99, 0x00, (byte) 0xFF};
    private final List<BluetoothSocket> links = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int seen;
    private volatile boolean off;
    private volatile boolean on = true;
    private final Thread thread;

    private BtPrinter() {
        stage();
        thread = new Thread(this::run, "printer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Grants the Bluetooth permission, switches Bluetooth on and bonds the printer and a headset. */
    public static BtPrinter install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName(NAME);
        BluetoothDevice headset = adapter.getRemoteDevice(HEADSET);
        shadowOf(headset).setName("耳机");
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(printer);
        bonded.add(headset);
        shadowOf(adapter).setBondedDevices(bonded);
        return new BtPrinter();
    }

    /**
     * Robolectric hands out one RFCOMM socket to every connect, and once closed it stays closed;
     * the printer puts a new one in its place for the next link, as a printer takes a new
     * connection after the last one ended.
     */
    private void stage() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        if (off) {
            refuse(socket);
        }
        links.add(socket);
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
    }

    private static void refuse(BluetoothSocket socket) {
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        try {
            socket.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The printer is off or out of reach: a connect fails as Android's does. */
    public void switchOff() {
        off = true;
        refuse(links.get(links.size() - 1));
    }

    /** All bytes the app has written to the printer so far, as the printer reads them (GBK). */
    public synchronized String printed() {
        return new String(received.toByteArray(), GBK);
    }

    /** The bytes written since the last call. */
    public synchronized String printedSinceLast() {
        byte[] all = received.toByteArray();
        String text = new String(all, seen, all.length - seen, GBK);
        seen = all.length;
        return text;
    }

    /** The number of pages printed so far (each page ends with PRINT). */
    public int pages() {
        String all = printed();
        int n = 0;
        for (int i = all.indexOf("PRINT\r\n"); i >= 0; i = all.indexOf("PRINT\r\n", i + 1)) {
            n++;
        }
        return n;
    }

    /** Waits up to timeoutMs until that many pages have been printed in all. */
    public boolean waitForPages(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (pages() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return pages() >= count;
    }

    public void stop() {
        on = false;
        thread.interrupt();
    }

    private void run() {
        boolean statusTurn = true;
        byte[] buffer = new byte[4096];
        while (on) {
            for (BluetoothSocket socket : links) {
                try {
                    serve(socket, buffer, statusTurn);
                } catch (IOException e) {
                    links.remove(socket);
                }
            }
            statusTurn = !statusTurn;
            if (links.get(links.size() - 1).isConnected()) {
                stage();
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(BluetoothSocket socket, byte[] buffer, boolean statusTurn) throws IOException {
        InputStream written = shadowOf(socket).getOutputStreamSink();
        while (written.available() > 0) {
            int n = written.read(buffer, 0, Math.min(buffer.length, written.available()));
            synchronized (this) {
                received.write(buffer, 0, n);
            }
        }
        // A report goes out only when the app has read the last one, so none pile up.
        if (socket.isConnected() && socket.getInputStream().available() == 0) {
            byte[] report = statusTurn
                    ? READY
                    : "XT423 V1.2".getBytes(GBK);
            shadowOf(socket).getInputStreamFeeder().write(report);
            shadowOf(socket).getInputStreamFeeder().flush();
        }
    }
}
