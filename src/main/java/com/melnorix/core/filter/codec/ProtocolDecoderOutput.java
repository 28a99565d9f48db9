package com.melnorix.core.filter.codec;

/**
 * Where a session's decoder puts its decoded messages.
 */
public interface ProtocolDecoderOutput {
}
