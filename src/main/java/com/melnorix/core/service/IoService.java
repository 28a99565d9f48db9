package com.melnorix.core.service;

/**
 * Serves sessions: listen() starts reading from their connectors.
 */
public interface IoService {
    void listen();
}
