package ixlavik.cpcl;

/**
 * Receives the link state (1 connected, 0 disconnected) and the bytes read from a printer.
 */
public interface PrinterObserver {
    void printerObserverCallback(PrinterInterface printerInterface, int state);

    void printerReadMsgCallback(PrinterInterface printerInterface, byte[] data, int length);
}
