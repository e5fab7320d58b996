/*
 * Builds a second socket by calling createRfcommSocket reflectively on the given socket's remote
 * device, then sends connect, close and both streams to that socket. The socket passed in is kept
 * only by the superclass, so getSocket still returns it, not the one in use.
 */
package com.callatec.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class RfcommSocketConnection extends BluetoothSocketAdapter {

    /**
     * Set once in the constructor and never null after it returns, because any failure there is
     * thrown instead.
     */
    private BluetoothSocket rfcommSocket;

    public RfcommSocketConnection(BluetoothSocket socket) throws SocketCreationException {
        super(socket);
        try {
            // Hidden API: creates an RFCOMM socket on channel 1 of the remote device
            Method method = socket.getRemoteDevice().getClass()
                    .getMethod("createRfcommSocket", new Class[]{int.class});
            rfcommSocket = (BluetoothSocket) method.invoke(socket.getRemoteDevice(), 1);
        } catch (Exception ex) {
            throw new SocketCreationException(ex);
        }
    }

    @Override
    public void connect() throws IOException {
        rfcommSocket.connect();
    }

    @Override
    public void close() throws IOException {
        rfcommSocket.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return rfcommSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return rfcommSocket.getOutputStream();
    }
}
