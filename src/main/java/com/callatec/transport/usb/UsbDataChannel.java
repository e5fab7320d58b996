/*
 * Adapts the Connection interface onto the DATA channel of the UsbDevice2 singleton, fetching it
 * on every call. If the device has stopped, a new instance replaces it. Reads come from the data
 * pipe, so readAck blocks up to the pipe timeout and then throws NoResponseException.
 */
package com.callatec.transport.usb;

import app.valrotix.core.vu.extract.NoResponseException;
import b.c.a.a.j.transport.Connection;

import java.io.IOException;

public class UsbDataChannel implements Connection {

	private UsbDevice2 getDevice() {
		try {
			return UsbDevice2.getInstance();
		} catch (IOException e) {
			// IOException becomes an unchecked RuntimeException, so even methods declaring no
			// exceptions can throw it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public int readAck() throws NoResponseException {
		return getDevice().readByte(UsbDevice2.Channel.DATA);
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException {
		return getDevice().readFrom(UsbDevice2.Channel.DATA, buffer, offset, len);
	}

	@Override
	public void setTimeout(long millis) {
		getDevice().setTimeout(millis);
	}

	@Override
	public void write(byte[] command) throws IOException {
		getDevice().writeFrame(UsbDevice2.Channel.DATA, command);		
	}

	@Override
	public void setResponseTimeout(long millis) {
		getDevice().setIdleTimeout(millis);
	}

	@Override
	public void close() {
		getDevice().shutdown();
	}

}
