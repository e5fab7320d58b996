package com.callatec.transport;

import android.app.Activity;

import tacho.lib.core.vu.ApduMessage;
import app.valrotix.core.vu.extract.VuException;

import b.c.a.a.j.session.Link;

import com.callatec.android.extractor.bluetooth.BluetoothConnection;
import com.callatec.device.comm.transport.usb.UsbProtocolConnection;

import java.io.IOException;

/**
 * Link that forwards every call to the USB or Bluetooth implementation picked by the constructor.
 */
public class ProtocolConnection implements Link {

	Link delegate = null;

	public static boolean enabled = true;

	


	/**
	 * contextOrNull is used only for BLUETOOTH. A type with no case here leaves delegate null, so
	 * every later call throws.
	 */
	public ProtocolConnection(ConnectionType type, Activity contextOrNull) {
		switch (type) {
		case USB: 
			delegate = new UsbProtocolConnection();
			break;
		case BLUETOOTH:
			delegate = new BluetoothConnection(contextOrNull);
			break;
			
		}

	}

	@Override
	public void setSpeed(byte speed) throws VuException, IOException {
		delegate.setSpeed(speed);
	}

	@Override
	public void setReadTimeout(long millis) {
		delegate.setReadTimeout(millis);
	}

	@Override
	public boolean supportsSpeedChange() {
		return delegate.supportsSpeedChange();
	}

	@Override
	public byte[] sendCommand(byte[] command, boolean expectReply) throws IOException {
		return delegate.sendCommand(command, expectReply);
	}

	@Override
	public void setWriteTimeout(long millis) {
		delegate.setWriteTimeout(millis);
	}

	@Override
	public byte[] sendApdu(ApduMessage message) throws VuException, IOException {
		return delegate.sendApdu(message);
	}

	@Override
	public void connect() throws IOException {
		delegate.connect();
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}



}
