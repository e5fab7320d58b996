/*
 * Adapts the Channel interface onto the MASTER side of the UsbDevice2 singleton. exchange goes
 * through transmitToMaster, isOpen reports device readiness, and close stops the whole shared
 * device, which the data channel uses as well.
 */
package com.callatec.transport.usb;

import b.c.a.a.j.transport.Channel;

import java.io.IOException;

public class UsbMasterChannel implements Channel {

	private UsbDevice2 getDevice() {
		try {
			return UsbDevice2.getInstance();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isOpen() {
		return getDevice().isReady();
	}

	@Override
	public byte[] exchange(byte[] command, boolean hasReply) throws IOException {
		return getDevice().transmitToMaster(command, hasReply);
	}

	@Override
	public void close() {
		getDevice().shutdown();
	}


	

	

}
