package com.melnorix.core.filter.codec;

/**
 * Where a session's encoder puts its encoded bytes.
 */
public interface ProtocolEncoderOutput {
}
