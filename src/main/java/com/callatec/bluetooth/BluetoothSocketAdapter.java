/*
 * Wraps an Android BluetoothSocket behind SocketConnection. Connect, close and both stream getters
 * go straight to that one socket, and getSocket exposes the socket itself.
 */
package com.callatec.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSocketAdapter implements SocketConnection {

    /**
     * Fixed at construction. Every method acts on it, and subclasses can still reach it through
     * getSocket.
     */
    private final BluetoothSocket socket;

    public BluetoothSocketAdapter(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public void connect() throws IOException {
        socket.connect();
    }

    @Override
    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }
}
