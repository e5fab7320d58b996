/*
 * Drives a USB smart-card reader through one claimed interface and a pair of bulk endpoints. open
 * picks the first interface of an accepted class, finds its bulk IN and OUT endpoints, claims it
 * and sets connected, and every command path checks that flag first. Each command is a 10-byte
 * header (a type byte, two length bytes low byte first, and a sequence byte at offset 6) followed
 * by optional data, sent in one bulk write. readResponse then reads one reply, checks its type and
 * status byte, and returns the bytes after offset 10. The sequence counter is static, so all
 * instances share and advance it.
 */
package com.callatec.usb.alcor;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcel;

import com.callatec.log.LogManager;
import valrotix.vu.lib.extraction.AppConfig;
import valrotix.util.DataUtils;

public class AlcorReader {

	private UsbManager usbManager;

	private UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointOut;
	private UsbEndpoint endpointIn;
	private boolean connected;
	/**
	 * Shared by every instance and advanced by each command builder; as a byte it wraps from 127
	 * to -128, and the header carries the raw bits.
	 */
	private static byte sequence = 0;

	private boolean isCcidInterface(UsbInterface iface) {
		// Accepts an interface of either class only when its subclass is 0; open takes the first
		// one that matches.
		return ((iface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID || iface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) && iface
				.getInterfaceSubclass() == 0);
	}

	private byte[] readResponse(int type) throws ReaderException {
		byte[] input = new byte[522];
		int status = -1;
		log("INFO", "Trying to read " + input.length);
		// Makes up to three read attempts, each waiting up to 60 seconds; the first non-negative
		// byte count ends the loop, and status keeps the last result.
		for (int i = 0; i < 3; i++) {
			status = connection.bulkTransfer(endpointIn, input, input.length, 60000);
			if (status >= 0) {
				break;
			}
		}
		log("INFO", "BulkTransferInReturn: " + status);
		if (status < 0) {
			log("INFO", "bulk read error(" + status + ") : " + endpointIn.toString());
			throw new ReaderException("bulk read error(" + status + ") : " + endpointIn.toString());
		}
		log("INFO", "Read data : " + toHex(input, status));

		// The first reply byte must equal the type the caller expects for the command it sent, for
		// example 0x80 for transmit and powerOn.
		if ((input[0] & 0x0FF) != type) {
			throw new ReaderException("ALCOR_TRANSMIT_FAIL_HEADER_RESPONSE");
		}
		// Byte de estado de la respuesta del lector
		int state = input[7] & 0x0FF;
		if ((state & 0x02) != 0) {
			throw new ReaderException("ALCOR_NO_CARD");
		}
		// Checked before the 0xF0 mask below because 0x80 lies inside that mask; if the order were
		// reversed, a time extension would be reported as a generic error and sendAndReceive would
		// stop waiting.
		if ((state & 0x080) != 0) {
			throw new TimeExtensionException();
		}
		if ((state & 0x0F0) != 0) {
			// The status byte becomes the high byte and reply byte 8 the low byte: status 0x40
			// with 0xFE gives 0x40FE, which prints as 16638.
			int error = (state << 8) + (input[8] & 0xFF);
			throw new ReaderException("Error transmiting command " + error);
		}
		// The reply's first 10 bytes are its header, so the payload is the rest of the bytes
		// actually read, not the rest of the 522-byte buffer.
		byte[] payload = new byte[status - 10];
		System.arraycopy(input, 10, payload, 0, payload.length);

		log("INFO", "Res : " + toHex(payload, payload.length));

		return payload;
	}

	private byte[] sendAndReceive(byte[] command, int length, int replyType) throws ReaderException {
		checkConnected();

		log("INFO", "Sending: " + DataUtils.toHexString(command, 0, length) + " (len=" + length + ")");
		// Writes the first length bytes once, with the same 60-second timeout as reads; unlike a
		// read, a failed write is not retried.
		int status = connection.bulkTransfer(endpointOut, command, length, 60000);
		log("INFO", "BulkTransferOutReturn: " + status);

		if (status < 0) {
			throw new ReaderException("bulk write error(" + status + ") : " + endpointOut.toString());
		}
		log("INFO", "write data : " + toHex(command, length));

		// Leemos hasta que haya una respuesta valida
		do {
			try {
				// Only time extensions loop, with no retry limit; any other ReaderException from
				// readResponse, including a type mismatch, ends the call.
				return readResponse(replyType);
			} catch (TimeExtensionException e) {
				log("WARN", "Nos llega un time extension, reintentamos la lectura...");
			}
		} while (true);

	}

	private byte[] sendWithData(byte[] header, byte[] data, int dataSize, int replyType) throws ReaderException {
		// The packet is the header followed by the first dataSize bytes of data; with dataSize 0
		// an empty data array is enough.
		int length = header.length + dataSize;
		byte[] packet = new byte[length];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(data, 0, packet, header.length, dataSize);
		return sendAndReceive(packet, length, replyType);
	}

	private byte[] sendTypeA(byte[] command, int length) throws ReaderException {
		// Checked before the header is built, so a call while disconnected does not advance the
		// shared sequence.
		checkConnected();
		// Bytes 1 and 2 hold the length, low byte first: length 300 gives 0x2C and 0x01, and only
		// these two bytes carry it.
		byte[] head = new byte[] { (byte) 0x6B, (byte) (length % 256), (byte) (length / 256), (byte) 0x00,
				(byte) 0x00, (byte) 0x00, sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		return sendWithData(head, command, length, 0x83);
	}

	private byte[] sendTypeB(byte[] command, int length) throws ReaderException {
		checkConnected();
		byte[] head = new byte[] { (byte) 0x61, (byte) (length % 256), (byte) (length / 256), (byte) 0x00,
				(byte) 0x00, (byte) 0x00, sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		return sendWithData(head, command, length, 0x82);
	}

	/**
	 * Renders the first len bytes as upper-case two-digit hex, each followed by a space; the
	 * 16-byte grouping adds no separator, so {0x0A, 0xFF} gives "0A FF " and longer buffers stay
	 * on one line.
	 */
	private String toHex(final byte[] buffer, int len) {
		String hex;
		String result = "";
		String head = "";
		for (int i = 0; i < len; i++) {

			hex = Integer.toHexString(buffer[i] & 0x00FF);
			if (hex.length() == 1)
				hex = "0" + hex;

			if ((i % 16) == 0) {
				if (head != "") {
					result += head;
				}

				head = "";
			}
			head += hex.toUpperCase() + " ";
		}
		if (head != "") {
			result += head;
		}
		return result;
	}

	private void checkConnected() throws ReaderException {
		if (!connected) {
			throw new ReaderException("Device not connected");
		}
	}

	/**
	 * Header-only message with length 0; getParameters, powerOff and powerOn differ only in type
	 * byte and expected reply type, and control passes them no command data.
	 */
	private byte[] getParameters() throws ReaderException {
		checkConnected();
		return sendWithData(new byte[] { 0x6C, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, new byte[] {}, 0, 0x82);
	}

	private byte[] powerOff() throws ReaderException {
		checkConnected();
		return sendWithData(new byte[] { 0x63, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, new byte[] {}, 0, 0x81);
	}

	/**
	 * Its payload is what UsbCardReader.coldReset returns and what warmReset stores as the ATR.
	 */
	private byte[] powerOn() throws ReaderException {
		log("INFO", "CMD_POWER_ON");
		checkConnected();
		return sendWithData(new byte[] { 0x62, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, new byte[] {}, 0, 0x80);
	}

	/**
	 * Opens the device and allocate IO interface
	 * 
	 * @param device
	 *            the device to open
	 * @throws ReaderException
	 *             in case there is an error allocating I/O interface
	 */

	public void open(UsbDevice device) throws ReaderException {
		log("INFO", "SCardConnect");
		// Cleared first so that any failure below leaves the reader reported as not connected.
		connected = false;

		if (device == null) {
			throw new IllegalArgumentException("open device parameters invalid");
		}
		log("INFO", "device not null");

		// A connection from an earlier open is released and closed before the new device is
		// examined.
		if (connection != null) {
			log("INFO", "device connection not null");
			if (usbInterface != null) {
				connection.releaseInterface(usbInterface);
				usbInterface = null;
			}

			connection.close();

			this.device = null;
			connection = null;
		}

		// Nothing of an earlier device is kept, even when it left no connection open.
		usbInterface = null;
		endpointIn = null;
		endpointOut = null;

		if (!logDescriptor(device)) {
			throw new ReaderException("No supported device");
		}

		log("INFO", "Got device : " + device);
		this.device = device;
		int interfaceCount = this.device.getInterfaceCount();
		log("INFO", "interface count " + interfaceCount + "!!!!");
		// The first interface that isCcidInterface accepts is used; later ones are not checked.
		for (int i = 0; i < interfaceCount; i++) {
			UsbInterface tempInterface = this.device.getInterface(i);
			if (isCcidInterface(tempInterface)) {
				this.usbInterface = tempInterface;
				log("INFO", "Got UsbInterface : " + this.usbInterface.toString());
				break;
			} else {
				log("INFO", "interface " + i + " no match: " + tempInterface.toString());
			}
		}

		if (usbInterface == null) {
			throw new ReaderException("No supported interface");
		}

		log("INFO", "mInterface not null!!");
		log("INFO", "mInterface endpoint counts: " + usbInterface.getEndpointCount() + "!!");
		// If the interface has several bulk endpoints in one direction, the last one listed is
		// kept.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint tempEndpoint = usbInterface.getEndpoint(i);
			log("INFO", "mInterface endpoint type: " + tempEndpoint.getType() + "!!");
			if (tempEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (tempEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					log("INFO", "GOT OUT endpoint");
					this.endpointOut = tempEndpoint;
					log("INFO", "Got EndpointOut : " + this.endpointOut.toString());
				} else {
					log("INFO", "GOT IN endpoint");
					this.endpointIn = tempEndpoint;
					log("INFO", "Got EndpointIn : " + this.endpointIn.toString());
				}
			} else if (tempEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
				// interrupt endpoints are not used
			}
		}
		// From here on, failures throw IllegalArgumentException instead of ReaderException, and
		// this.device and usbInterface stay set while connected is false.
		if (this.endpointOut == null || this.endpointIn == null) {
			this.log("ERRO", "not all endpoints found");
			throw new IllegalArgumentException("not all endpoints found");
		}

		if (usbManager == null || this.device == null || usbInterface == null) {
			throw new IllegalArgumentException("Create UsbDeviceConnection parameters invalid");
		}

		// The local connection shadows the field, which is assigned only after the claim succeeds,
		// so a failed claim leaves the field null.
		UsbDeviceConnection connection = usbManager.openDevice(this.device);
		if (connection == null) {
			throw new IllegalArgumentException("UsbDeviceConnection is null");
		}
		log("INFO", "GOT USB connection");

		log("INFO", "Got UsbDeviceConnection : " + connection.toString());
		// Passing true lets Android detach a kernel driver that holds the interface.
		if (connection.claimInterface(usbInterface, true)) {
			this.connection = connection;
		} else {
			connection.close();
			log("ERRO", "Claim Interface Fail");
			throw new IllegalArgumentException("Claim Interface Fail");
		}
		connected = true;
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

		// Nothing is logged unless debugExtraction is set; any object other than a Throwable must
		// be a String for the cast, and the level is ignored for Throwables.
		if (AppConfig.debugExtraction)
			if (object instanceof Throwable) {
				LogManager.getLogger().logException((Throwable) object);
			} else {
				LogManager.getLogger().log(level, (String) object);
			}
	}

	/**
	 * Kills the current connection and de attaches from selected device
	 * 
	 * @throws ReaderException
	 */
	public boolean disconnect() throws ReaderException {
		// Throws unless connected, so also when called again. The connection is still closed when
		// releaseInterface fails, and false is returned.
		checkConnected();
		boolean result = true;
		if (connection != null) {
			if (usbInterface != null) {
				if (!connection.releaseInterface(usbInterface)) {
					log("ERRO", "SCardDisconnect releaseInterface Fail!");
					result = false;
				} else {
					log("INFO", "SCardDisconnect releaseInterface Successfully!");
				}
				usbInterface = null;
			}
			connection.close();
			// Clearing device makes getDevice return null, so a later detach broadcast no longer
			// matches this reader.
			device = null;
			connection = null;
		}
		connected = false;
		return result;
	}

	/**
	 * Sends the control command provided to the given reader
	 * 
	 * @param code
	 *            the control code
	 * @param command
	 *            a byte array containing the APDU command
	 * @param commandLength
	 *            APDU length
	 * @return a byte array containing the APDU response
	 * @throws ReaderException
	 */
	public byte[] control(int code, byte[] command, int commandLength) throws ReaderException {
		checkConnected();
		// Codes 1 to 5 select power on, power off, sendTypeA, get parameters and sendTypeB; any
		// other code throws ALCOR_CONTROL_NO_SUPPORT.
		switch (code) {
		case 0x01:
			return powerOn();
		case 0x02:
			return powerOff();
		case 0x03:
			return sendTypeA(command, commandLength);
		case 0x04:
			return getParameters();
		case 0x05:
			return sendTypeB(command, commandLength);
		}
		throw new ReaderException("ALCOR_CONTROL_NO_SUPPORT");
	}

	/**
	 * Transmits the command provided to the SMARTCARD on the given reader
	 * 
	 * @param command
	 *            a byte array containing the APDU command
	 * @param commandLength
	 *            APDU length
	 * @return a byte array containing the APDU response
	 * @throws ReaderException
	 */
	public byte[] transmit(byte[] command, int commandLength) throws ReaderException {
		checkConnected();
		// Uses the same framing as sendTypeA with its own type byte, and expects the reply with
		// type 0x80, the same type powerOn expects.
		return sendWithData(
				new byte[] { 0x6F, (byte) (commandLength % 256), (byte) (commandLength / 256), (byte) 0x00,
						(byte) 0x00, (byte) 0x00, sequence++, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, command,
				commandLength, 0x80);

	}

	public UsbDevice getDevice() {
		return this.device;
	}

	public boolean logDescriptor(UsbDevice device) {
		// Serialises the UsbDevice into a Parcel, rewinds it and logs 54 values read from its
		// start, labelled with descriptor field names; the reads happen even when logging is off
		// because they are evaluated as log arguments.
		Parcel parcel = Parcel.obtain();
		device.writeToParcel(parcel, 1);
		parcel.setDataPosition(0);
		log("INFO", "bLength: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bDescriptorType: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bcdCCID: " + DataUtils.toHexByte(parcel.readByte()) + " " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bMaxSlotIndex: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bVoltageSupport: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO",
				"dwProtocols: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwDefaultClock: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwMaximumClock: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO", "bNumClockSupported: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO",
				"dwDataRate: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwMaxDataRate: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO", "bNumDataRatesSupported: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO",
				"dwMaxIFSD: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwSynchProtocols: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwMechanical: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwFeatures: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO",
				"dwMaxCCIDMessageLength: "
						+ DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte(), parcel.readByte(),
								parcel.readByte() }));
		log("INFO", "bClassGetResponse: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bClassEnvelope: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "wLcdLayout: " + DataUtils.toHexString(new byte[] { parcel.readByte(), parcel.readByte() }));
		log("INFO", "bPINSupport: " + DataUtils.toHexByte(parcel.readByte()));
		log("INFO", "bMaxCCIDBusySlots: " + DataUtils.toHexByte(parcel.readByte()));
		parcel.recycle();
		// Returns true for every device, so open's check passes and connectReader keeps the last
		// device it iterates.
		return true;
	}

	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * Only the manager is required; all connection state starts empty, and open must succeed
	 * before any command can run.
	 */
	public AlcorReader(UsbManager manager) {
		if (manager == null) {
			throw new IllegalArgumentException("AlcorReader initial parameters invalid");
		}

		this.usbManager = manager;
		this.device = null;
		this.connection = null;
		this.usbInterface = null;
		this.endpointOut = null;
		this.endpointIn = null;
		this.connected = false;
	}
}
