/*
 * Holds one process-wide data Connection and one master Channel. Both getters return null unless
 * usbState is 1, so callers that dereference the result fail then.
 */
package com.callatec.transport.usb;

import b.c.a.a.j.transport.Channel;
import b.c.a.a.j.transport.Connection;

public class UsbChannels {

	public static int usbState = 1;
	protected static Connection dataChannel = new UsbDataChannel();
	protected static Channel masterChannel = new UsbMasterChannel();

	public static Connection getDataChannel() {
		if (usbState != 1) return null;
		return dataChannel;

	}
	
	

	public static Channel getMasterChannel() {
		if (usbState != 1) return null;
		return masterChannel;
	}
}
