package com.callatec.transport.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.callatec.OpentachApplication;
import com.callatec.log.LogManager;

import valrotix.vu.lib.extraction.AppConfig;

import java.io.IOException;

/**
 * The USB link to the cable: the first attached device with an interface that has a bulk IN and
 * a bulk OUT endpoint. start() runs run() on its own thread, which opens the link (asking for the
 * USB permission when needed), hands every bulk IN transfer to onDataReceived and opens the link
 * again after the device goes away, until stop().
 */
public abstract class BaseUsbConnection implements Runnable {

	private static final String ACTION_USB_PERMISSION = "com.callatec.transport.usb.USB_PERMISSION";

	private UsbManager usbManager;
	private UsbDevice device;
	private UsbDevice permissionAsked;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;
	private volatile UsbDeviceConnection connection;
	private volatile boolean connected;
	private volatile boolean stopped;
	private Thread receiveThread;

	protected abstract void onDataReceived(byte[] data, int length);

	protected abstract void onConnected();

	protected abstract void onDisconnected();

	protected abstract void onNotification(String notification);

	/**
	 * Starts run() on a thread of its own; later calls do nothing.
	 */
	public synchronized void start() {
		if (receiveThread == null) {
			receiveThread = new Thread(this, "UsbReceiveThread");
			receiveThread.setDaemon(true);
			receiveThread.start();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[16384];
		while (!stopped) {
			UsbDeviceConnection link = connection;
			if (link == null) {
				if (!openLink()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				continue;
			}
			int read = link.bulkTransfer(endpointIn, buffer, buffer.length, 500);
			if (read > 0) {
				onDataReceived(buffer, read);
			} else if (read < 0 && !usbManager.getDeviceList().containsValue(device)) {
				log("INFO", "Dispositivo USB desconectado");
				close();
			}
		}
		close();
	}

	private boolean openLink() {
		usbManager = (UsbManager) OpentachApplication.getInstance().getSystemService(Context.USB_SERVICE);
		for (UsbDevice candidate : usbManager.getDeviceList().values()) {
			for (int i = 0; i < candidate.getInterfaceCount(); i++) {
				UsbInterface iface = candidate.getInterface(i);
				UsbEndpoint in = null;
				UsbEndpoint out = null;
				for (int e = 0; e < iface.getEndpointCount(); e++) {
					UsbEndpoint endpoint = iface.getEndpoint(e);
					if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
							in = endpoint;
						} else {
							out = endpoint;
						}
					}
				}
				if (in == null || out == null) {
					continue;
				}
				if (!usbManager.hasPermission(candidate)) {
					// Asked once per device; the loop in run() sees the grant on a later pass.
					if (!candidate.equals(permissionAsked)) {
						permissionAsked = candidate;
						Context context = OpentachApplication.getInstance();
						usbManager.requestPermission(candidate,
								PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0));
						onNotification("USB_PERMISSION_REQUESTED");
					}
					return false;
				}
				UsbDeviceConnection link = usbManager.openDevice(candidate);
				if (link == null) {
					return false;
				}
				if (!link.claimInterface(iface, true)) {
					link.close();
					return false;
				}
				device = candidate;
				usbInterface = iface;
				endpointIn = in;
				endpointOut = out;
				connection = link;
				log("INFO", "Abierto dispositivo USB " + candidate.getDeviceName());
				onConnected();
				connected = true;
				return true;
			}
		}
		return false;
	}

	protected void writeRaw(byte[] data) throws IOException {
		UsbDeviceConnection link = connection;
		if (link == null || link.bulkTransfer(endpointOut, data, data.length, 3000) < data.length) {
			throw new IOException("E_NO_USB_CONNECTION_STABLISHED");
		}
	}

	public boolean isReady() {
		return connected;
	}

	/**
	 * Ends the receive loop and closes the link.
	 */
	public void stop() {
		stopped = true;
		close();
	}

	public synchronized void close() {
		UsbDeviceConnection link = connection;
		connected = false;
		if (link != null) {
			connection = null;
			link.releaseInterface(usbInterface);
			link.close();
			onDisconnected();
		}
	}

	protected void log(String level, Object message) {
		if (!AppConfig.debugExtraction) return;
		if (message instanceof Throwable) {
			LogManager.getLogger().logException((Throwable) message);
		} else if (message instanceof String) {
			LogManager.getLogger().log(level, (String) message);
		}
	}
}
