/*
 * Adapts the Link interface by choosing a concrete connection once, in the constructor, and
 * forwarding every call unchanged to it. USB maps to OpentachUsbConnection, and BLUETOOTH maps to
 * BluetoothConnection, which gets the Activity. It works like DeviceConnection, but Link has no
 * getStatus or transmitApdu, so this class forwards neither.
 */
package com.callatec.transport;

import android.app.Activity;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.extract.VuException;

import b.c.a.a.j.session.Link;

import com.callatec.android.extractor.bluetooth.BluetoothConnection;
import com.callatec.transport.usb.OpentachUsbConnection;

import java.io.IOException;

public class ProtocolConnection implements Link {

	/**
	 * Assigned only in the constructor; a null type throws NullPointerException in the switch,
	 * leaving no usable instance.
	 */
	Link delegate = null;

	public static boolean enabled = true;

	


	public ProtocolConnection(ConnectionType type, Activity contextOrNull) {
		switch (type) {
		case USB: 
			delegate = new OpentachUsbConnection();
			break;
		case BLUETOOTH:
			delegate = new BluetoothConnection(contextOrNull);
			break;
			
		}

	}

	@Override
	public void sendByte(byte speed) throws VuException, IOException {
		delegate.sendByte(speed);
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
	public byte[] processCommand(byte[] command, boolean expectReply) throws IOException {
		return delegate.processCommand(command, expectReply);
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
	public void openSession() throws IOException {
		delegate.openSession();
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}



}
