package com.melnorix.core.service;

import com.melnorix.utils.FalconException;

import java.io.IOException;

/**
 * The byte channel of one session (serial port, socket, ...).
 */
public interface IoConnector {
    boolean isOpen();

    void open() throws FalconException, IOException;

    int available() throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;

    void close() throws FalconException;
}
