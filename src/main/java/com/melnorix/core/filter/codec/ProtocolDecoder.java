package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

import java.nio.ByteBuffer;

/**
 * Turns received bytes into messages written to out. A null in marks the end of a burst, so the
 * decoder can flush what it has collected.
 */
public interface ProtocolDecoder {
    void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out);
}
