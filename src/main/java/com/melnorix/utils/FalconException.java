package com.melnorix.utils;

/**
 * Failure of a connector, e.g. a device that cannot be opened or closed.
 */
public class FalconException extends Exception {
    public FalconException(String message) {
        super(message);
    }
}
