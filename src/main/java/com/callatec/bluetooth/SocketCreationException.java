/*
 * Checked wrapper that carries any socket-building failure as its cause.
 */
package com.callatec.bluetooth;

public class SocketCreationException extends Exception {

    public SocketCreationException(Exception ex) {
        super(ex);
    }
}
