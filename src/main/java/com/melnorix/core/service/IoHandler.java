package com.melnorix.core.service;

import com.melnorix.core.sesion.IoSession;

/**
 * Told about errors met while serving a session.
 */
public interface IoHandler {
    void onExceptionCaught(IoSession session, Throwable cause);
}
