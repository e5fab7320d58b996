package com.callatec.usb.alcor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.callatec.log.LogManager;
import com.callatec.res.StringResourceIds;
import valrotix.vu.lib.extraction.AppConfig;
import valrotix.util.DataUtils;

import java.io.IOException;

/**
 * Picks a USB device, then opens it or asks the user for permission, blocking until that request
 * is answered.
 */
public class UsbCardReader {

	/**
	 * The same action is used for the permission intent and the receiver filter, so the two must
	 * match.
	 */
	private static final String USB_PERMISSION = "com.callatec.android.extractor.tc.alcor.action.USB_PERMISSION";

	protected UsbManager usbManager;
	protected PendingIntent permissionIntent;
	protected AlcorReader reader;
	protected Context context;
	private byte[] atr;
	private BroadcastReceiver receiver;

	/**
	 * Creates and initializes the lector
	 * 
	 * @throws IOException
	 *             if there is a problem communicating with the device
	 */
	public UsbCardReader(Context context) throws IOException {
		this.context = context;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			throw new IOException(context.getString(StringResourceIds.no_usbmanager));
		}
		this.reader = new AlcorReader(usbManager);

		// Blocks while permission is pending. The receiver has no handler and runs on the main
		// thread, so calling this from the main thread would never wake.
		try {
			connectReader();
		} catch (IOException e) {
			// Releases the receiver that connectReader registered.
			close();
			throw e;
		}
	}

	/**
	 * Gets the ATR which the card reported on the last reset
	 * 
	 * @return a byte array containing the ATR code
	 */
	public byte[] getAtr() {
		return atr;
	}

	/**
	 * Transmits the command provided to the SMARTCARD on the given reader
	 * 
	 * @param controlCode
	 *            the control code, or a negative value to transmit an APDU
	 * @param command
	 *            a byte array containing the APDU command
	 * 
	 * @return a byte array containing the APDU response
	 * 
	 * @throws ReaderException
	 */
	public byte[] sendControl(int controlCode, byte[] command) throws ReaderException {
		byte[] response;
		// A negative code sends an APDU, and command must then be non-null. Otherwise the code is
		// narrowed to a byte and passed to control().
		if (controlCode < 0) {
			log("INFO", "Command:" + DataUtils.toHexString(command));
			response = reader.transmit(command, command.length);
		} else {
			log("INFO", "control code:" + DataUtils.toHexByte((byte) controlCode));
			response = reader.control((byte) controlCode, command, command == null ? 0 : command.length);
		}

		log("INFO", "response length: " + response.length);
		return response;
	}

	/**
	 * Executes a warm reset over the SMARTCARD
	 */
	public void warmReset() {
		try {
			log("INFO", "Haciendo warm reset");
			// Performs a power on. If it fails, the error is logged and the previous ATR is kept.
			this.atr = coldReset();
			log("INFO", "ATR: " + DataUtils.toHexString(this.atr));
		} catch (Throwable e) {
			log("ERRO", "Error haciendo reset");
			log(null, e);
		}
	}

	/**
	 * Close this reader and release all underlying resources.
	 * 
	 * @throws IOException
	 *             if there is a problem comunicating with the reader.
	 */
	public void close() throws IOException {
		// Safe to call again, as the owner does after a detach closed the reader: the receiver is
		// unregistered once, and disconnect(), which throws when not connected, runs only while
		// connected.
		if (this.receiver != null) {
			context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
		log("INFO", "Cerrando lector");

		try {
			if (reader.isConnected())
				reader.disconnect();
		} catch (ReaderException re) {
			throw new IOException(re);
		}
	}

	/**
	 * Logs the message provided
	 * 
	 * @param level
	 *            the log level
	 * @param object
	 *            the message or the throwable to log
	 */
	public void log(String level, Object object) {
		if (AppConfig.debugExtraction)
			if (object instanceof Throwable) {
				LogManager.getLogger().logException((Throwable) object);
			} else {
				LogManager.getLogger().log(level, (String) object);
			}
	}

	private void connectReader() throws IOException {

		this.receiver = new UsbPermissionReceiver();

		this.permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(this.receiver, filter);
		UsbDevice device = null;
		// Every candidate is accepted, so the last device iterated is the one used.
		for (UsbDevice candidate : usbManager.getDeviceList().values()) {
			if (reader.logDescriptor(candidate)) {
				device = candidate;
			}
		}
		if (device == null) {
			throw new IOException(context.getString(StringResourceIds.no_reader_found));
		}

		// open the device, or request permission to use it
		synchronized (this) {

			if (usbManager.hasPermission(device)) {
				log("INFO", "Opening reader: " + device.getDeviceName() + "...");
				try {
					reader.open(device);
				} catch (Throwable e) {
					log(null, e);
					throw new IOException(context.getString(StringResourceIds.no_reader_found));
				}
			} else {
				usbManager.requestPermission(device, permissionIntent);
			}

			// Waits once and is woken by a permission result or a detach. An interrupt also falls
			// through to the check below.
			if (!reader.isConnected()) {
				try {
					this.wait();
				} catch (InterruptedException ie) {
				}
			}
		}

		// Reached on denied permission or on a failed open from the receiver.
		if (!reader.isConnected()) {
			throw new IOException(context.getString(StringResourceIds.no_permissions));
		}
	}

	/**
	 * Executes a cold reset over the SMARTCARD
	 * 
	 * @return the response of the reader to the power on command
	 */
	public byte[] coldReset() throws ReaderException {
		// Control code 1 is power on. Its reply is the ATR.
		return sendControl(1, null);
	}

	// Clase receptora de mensajes
	private class UsbPermissionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (USB_PERMISSION.equals(action)) {
				synchronized (UsbCardReader.this) {
					try {
						UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

							if (device != null) {
								log("INFO", "Opening reader: " + device.getDeviceName() + "...");
								try {
									reader.open(device);
								} catch (Throwable e) {
									log(null, e);
								}
							}
						} else {
							log("INFO", "Permission denied for device " + device.getDeviceName());
						}
					} finally {
						// Always notifies, even if open() threw, so the constructor stops waiting.
						UsbCardReader.this.notifyAll();
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				synchronized (UsbCardReader.this) {
					try {
						UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// Only the currently opened device triggers a close.
						if (device != null && device.equals(reader.getDevice())) {
							log("INFO", "Closing reader...");
							try {
								close();
							} catch (IOException ie) {
								log("INFO", ie);
							}
						}
					} finally {
						UsbCardReader.this.notifyAll();
					}
				}
			}
		}
	}
}
