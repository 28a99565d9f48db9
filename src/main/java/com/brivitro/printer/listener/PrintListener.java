package com.brivitro.printer.listener;

/**
 * Result of one print job; errorCode is one of the ZTOPrinter.ERROR_* values.
 */
public interface PrintListener {
    void onSuccess();

    void onError(int errorCode, String msg);
}
