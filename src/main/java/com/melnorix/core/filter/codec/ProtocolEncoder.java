package com.melnorix.core.filter.codec;

/**
 * Turns a session's outgoing messages into bytes.
 */
public interface ProtocolEncoder {
}
