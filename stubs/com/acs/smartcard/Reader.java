// Stands in for the ACS smart-card reader driver library (com.acs.smartcard), which no registry serves; only the members the app calls.
package com.acs.smartcard;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * An ACS USB reader, driven with CCID messages over its bulk endpoints. Every message is a
 * 10-byte header (type, payload length in 4 bytes little-endian, slot, sequence, 3 more bytes)
 * and the payload; the reply echoes slot and sequence and carries the status in byte 7 and the
 * error in byte 8.
 */
public class Reader {

	/**
	 * Called when getState finds a slot in another state than before.
	 */
	public interface OnStateChangeListener {
		void onStateChange(int slotNum, int prevState, int currState);
	}

	private static final int ACS_VENDOR_ID = 0x072F;
	private static final int TIMEOUT = 10000;

	// Slot states
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_ABSENT = 1;
	private static final int STATE_PRESENT = 2;
	private static final int STATE_POWERED = 4;
	private static final int STATE_SPECIFIC = 6;

	// Protocols, as bits
	private static final int PROTOCOL_T0 = 1;
	private static final int PROTOCOL_T1 = 2;

	// Actions of power()
	private static final int CARD_POWER_DOWN = 0;
	private static final int CARD_COLD_RESET = 1;
	private static final int CARD_WARM_RESET = 2;

	private final UsbManager manager;
	private OnStateChangeListener listener;
	private UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;
	private byte sequence;
	private int state = STATE_UNKNOWN;
	private byte[] atr;
	private int protocol;

	public Reader(UsbManager manager) {
		this.manager = manager;
	}

	public boolean isSupported(UsbDevice device) {
		return device != null && device.getVendorId() == ACS_VENDOR_ID;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the reader's first interface with a bulk IN and a bulk OUT endpoint.
	 */
	public void open(UsbDevice device) {
		if (!isSupported(device)) {
			throw new IllegalArgumentException("The device is not supported");
		}
		close();
		for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			endpointIn = null;
			endpointOut = null;
			for (int e = 0; e < candidate.getEndpointCount(); e++) {
				UsbEndpoint endpoint = candidate.getEndpoint(e);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
						endpointIn = endpoint;
					} else {
						endpointOut = endpoint;
					}
				}
			}
			if (endpointIn != null && endpointOut != null) {
				usbInterface = candidate;
			}
		}
		if (usbInterface == null) {
			throw new IllegalArgumentException("The device has no bulk endpoints");
		}
		UsbDeviceConnection opened = manager.openDevice(device);
		if (opened == null) {
			usbInterface = null;
			throw new IllegalArgumentException("The device cannot be opened");
		}
		if (!opened.claimInterface(usbInterface, true)) {
			opened.close();
			usbInterface = null;
			throw new IllegalArgumentException("The interface cannot be claimed");
		}
		this.device = device;
		connection = opened;
	}

	public boolean isOpened() {
		return connection != null;
	}

	public UsbDevice getDevice() {
		return device;
	}

	public void close() {
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
		}
		connection = null;
		usbInterface = null;
		device = null;
		atr = null;
		protocol = 0;
		state = STATE_UNKNOWN;
	}

	/**
	 * The slot state from PC_to_RDR_GetSlotStatus: absent, present (not powered), powered, or
	 * specific once a protocol is set.
	 */
	public int getState(int slot) throws ReaderException {
		int icc = exchange(0x65, slot, new byte[0])[7] & 0x03;
		if (icc != 0) {
			atr = null;
			protocol = 0;
		}
		int current = icc == 2 ? STATE_ABSENT : icc == 1 ? STATE_PRESENT : protocol != 0 ? STATE_SPECIFIC : STATE_POWERED;
		int previous = state;
		state = current;
		if (previous != current && listener != null) {
			listener.onStateChange(slot, previous, current);
		}
		return current;
	}

	public byte[] getAtr(int slot) {
		return atr;
	}

	/**
	 * Powers the card down, or resets it (PC_to_RDR_IccPowerOn) and returns its ATR.
	 */
	public byte[] power(int slot, int action) throws ReaderException {
		protocol = 0;
		if (action == CARD_POWER_DOWN) {
			exchange(0x63, slot, new byte[0]);
			atr = null;
			return null;
		}
		if (action != CARD_COLD_RESET && action != CARD_WARM_RESET) {
			throw new IllegalArgumentException("Unknown action " + action);
		}
		atr = payload(exchange(0x62, slot, new byte[0]));
		return atr;
	}

	/**
	 * Picks the preferred protocol the card's ATR offers, T=1 before T=0; the reader negotiates
	 * the parameters itself. Returns the active protocol.
	 */
	public int setProtocol(int slot, int preferredProtocols) throws ReaderException {
		if (atr == null) {
			throw new ReaderException("The card is not powered");
		}
		int offered = preferredProtocols & offeredProtocols(atr);
		if ((offered & PROTOCOL_T1) != 0) {
			protocol = PROTOCOL_T1;
		} else if ((offered & PROTOCOL_T0) != 0) {
			protocol = PROTOCOL_T0;
		} else {
			throw new ReaderException("The card offers none of the protocols " + preferredProtocols);
		}
		return protocol;
	}

	/**
	 * Sends a command APDU (PC_to_RDR_XfrBlock) and copies the response APDU into recvBuffer.
	 * Returns the response length.
	 */
	public int transmit(int slot, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength)
			throws ReaderException {
		return copy(payload(exchange(0x6F, slot, Arrays.copyOf(sendBuffer, sendBufferLength))), recvBuffer,
				recvBufferLength);
	}

	/**
	 * Sends a command to the reader itself (PC_to_RDR_Escape) and copies its answer into
	 * outBuffer. Returns the answer length.
	 */
	public int control(int slot, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer,
			int outBufferLength) throws ReaderException {
		byte[] command = inBuffer == null ? new byte[0] : Arrays.copyOf(inBuffer, inBufferLength);
		return copy(payload(exchange(0x6B, slot, command)), outBuffer, outBufferLength);
	}

	/**
	 * The protocols in the ATR's TDi bytes, as bits; T=0 when it names none.
	 */
	private static int offeredProtocols(byte[] atr) {
		int protocols = 0;
		int index = 1;
		int td = atr.length > 1 ? atr[1] & 0xFF : 0;
		while ((td & 0x80) != 0) {
			index += Integer.bitCount(td & 0xF0);
			if (index >= atr.length) {
				break;
			}
			td = atr[index] & 0xFF;
			protocols |= 1 << (td & 0x0F);
		}
		return protocols == 0 ? PROTOCOL_T0 : protocols;
	}

	private static int copy(byte[] data, byte[] buffer, int bufferLength) throws ReaderException {
		if (data.length > bufferLength) {
			throw new ReaderException("The buffer is too small: " + data.length + " bytes");
		}
		System.arraycopy(data, 0, buffer, 0, data.length);
		return data.length;
	}

	private static byte[] payload(byte[] reply) {
		return Arrays.copyOfRange(reply, 10, reply.length);
	}

	/**
	 * Sends one CCID message and returns the reply to it, header included. A reply asking for
	 * more time is read again; a failed command throws.
	 */
	private synchronized byte[] exchange(int type, int slot, byte[] data) throws ReaderException {
		if (connection == null) {
			throw new ReaderException("The reader is not opened");
		}
		byte[] message = new byte[10 + data.length];
		message[0] = (byte) type;
		for (int i = 0; i < 4; i++) {
			message[1 + i] = (byte) (data.length >> (8 * i));
		}
		message[5] = (byte) slot;
		message[6] = sequence++;
		System.arraycopy(data, 0, message, 10, data.length);
		if (connection.bulkTransfer(endpointOut, message, message.length, TIMEOUT) != message.length) {
			throw new ReaderException("Bulk OUT transfer failed");
		}
		byte[] reply = new byte[16384];
		while (true) {
			int read = connection.bulkTransfer(endpointIn, reply, reply.length, TIMEOUT);
			if (read < 10) {
				throw new ReaderException("Bulk IN transfer failed");
			}
			int status = reply[7] & 0xFF;
			if (reply[6] != message[6] || (status & 0xC0) == 0x80) {
				continue;
			}
			if ((status & 0x40) != 0) {
				throw new ReaderException("Command " + Integer.toHexString(type) + " failed: status "
						+ Integer.toHexString(status) + ", error " + Integer.toHexString(reply[8] & 0xFF));
			}
			int length = (reply[1] & 0xFF) | (reply[2] & 0xFF) << 8 | (reply[3] & 0xFF) << 16 | (reply[4] & 0xFF) << 24;
			return Arrays.copyOf(reply, Math.min(read, 10 + length));
		}
	}
}
