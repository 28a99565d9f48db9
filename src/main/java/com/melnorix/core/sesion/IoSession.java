/*
 * Bundles what IoServiceAdapter's polling loop needs for each session: the connector it reads
 * from, the decoder and output it feeds, and the handler told of errors. The encoder and buffer
 * methods are not used there.
 */
package com.melnorix.core.sesion;

import com.melnorix.core.filter.codec.ProtocolDecoder;
import com.melnorix.core.filter.codec.ProtocolDecoderOutput;
import com.melnorix.core.filter.codec.ProtocolEncoder;
import com.melnorix.core.filter.codec.ProtocolEncoderOutput;
import com.melnorix.core.service.IoConnector;
import com.melnorix.core.service.IoHandler;

import java.nio.ByteBuffer;

public interface IoSession {
    IoConnector getIoConnector();
    ProtocolEncoder getEncoder();
    ProtocolDecoder getDecoder();
    IoHandler getIoHandler();
    ProtocolEncoderOutput getEncoderOutput();
    ProtocolDecoderOutput getDecoderOutput();

    ByteBuffer getBuffer();
    void append(ByteBuffer buff);
    void discard(ByteBuffer buff);
    void move();
    void reset();
}
