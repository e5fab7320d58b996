/*
 * Abstracts a Bluetooth link: callers connect, read and write through the streams, then close;
 * getSocket exposes the underlying socket.
 */
package com.callatec.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection {

    void connect() throws IOException;

    BluetoothSocket getSocket();

    void close() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

}
