/*
 * Adapts a VuChannel by choosing a concrete transport once, in the constructor, from the
 * ConnectionType. Every interface call is then forwarded unchanged to that transport. USB maps to
 * UsbConnection, which takes no context, and BLUETOOTH maps to BluetoothTransport, which receives
 * the Activity. Callers hold only this object, so changing transport needs no change in the code
 * that uses the channel.
 */
package com.callatec.transport;

import android.app.Activity;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.extract.CrcException;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;

import app.session.VuChannel;

import com.callatec.android.extractor.bluetooth.BluetoothTransport;
import com.callatec.transport.usb.UsbConnection;

import java.io.IOException;

public class DeviceConnection implements VuChannel {


	/**
	 * Set once by the constructor and never reassigned; a null type makes the switch throw
	 * NullPointerException before any delegate exists.
	 */
	VuChannel delegate = null;	

	public DeviceConnection(ConnectionType type, Activity contextOrNull) {
		switch (type) {
		case USB: 
			delegate = new UsbConnection();
			break;
		case BLUETOOTH:
			// The Activity is used only here, so a null context does not reach the USB branch.
			delegate = new BluetoothTransport(contextOrNull);
			break;
			
		}

	}

	@Override
	public void sendByte(byte value) throws VuException, IOException {
		delegate.sendByte(value);
	}

	@Override
	public void setTimeout(long millis) {
		delegate.setTimeout(millis);
	}

	@Override
	public boolean isReady() {
		return delegate.isReady();
	}

	@Override
	public byte[] transmitApdu(ApduMessage message) throws CrcException, IOException {
		return delegate.transmitApdu(message);
	}

	@Override
	public byte[] processCommand(byte[] command, boolean expectReply) throws IOException {
		return delegate.processCommand(command, expectReply);
	}

	@Override
	public void openSession() throws IOException {
		delegate.openSession();
	}

	@Override
	public void setDelay(long millis) {
		delegate.setDelay(millis);
	}

	@Override
	public byte[] sendCommand(ApduMessage message) throws VuException, IOException {
		return delegate.sendCommand(message);
	}

	@Override
	public byte getStatus() throws NoResponseException {
		return delegate.getStatus();
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}



}
