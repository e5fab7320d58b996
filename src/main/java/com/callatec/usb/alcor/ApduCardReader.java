package com.callatec.usb.alcor;

import android.content.Context;

import app.valrotix.core.device.ApduMessage;
import valrotix.card.apdu.Apdu;
import valrotix.card.apdu.ApduResponse;
import valrotix.card.apdu.ApduTransport;

import java.io.IOException;

/**
 * Carries ISO 7816 APDUs through the reader's transmit path, using control code -1.
 */
public class ApduCardReader extends UsbCardReader implements ApduTransport {

	public ApduCardReader(Context context) throws IOException {
		super(context);
	}

	/**
	 * Checks offset and length parameters.
	 * 
	 * @param array
	 *            the array
	 * @param offset
	 *            the offset
	 * @param length
	 *            the length
	 * 
	 * @throws IllegalArgumentException
	 *             if either {@code offset} or {@code length} is negative,
	 *             both {@code offset} and {@code length} are different from
	 *             {@code 0} and the array is {@code null}, or
	 *             {@code offset + length} exceeds the array size.
	 */
	private void checkRange(byte array[], int offset, int length) {
		// The null array case throws only when offset and length are both non-zero.
		if (offset < 0 || length < 0) {
			throw new IllegalArgumentException("Offset and length must not be negative");
		}

		if (array == null) {
			if (offset != 0 && length != 0) {
				throw new IllegalArgumentException("offset and length must be 0 if array is null");
			}
		} else {
			// array != null
			if (offset > array.length - length) {
				throw new IllegalArgumentException("Offset plus length exceed array size");
			}
		}
	}

	/**
	 * Sets CLA, INS, P1 and P2 message header values.
	 * 
	 * @param header
	 *            the header array
	 * @param cla
	 *            a CLA value to set
	 * @param ins
	 *            an INS value to set
	 * @param p1
	 *            a P1 value to set
	 * @param p2
	 *            a P2 value to set
	 */
	private void fillHeader(byte[] header, int cla, int ins, int p1, int p2) {
		header[0] = (byte) cla;
		header[1] = (byte) ins;
		header[2] = (byte) p1;
		header[3] = (byte) p2;
	}

	/**
	 * Generates command APDU from given header values and data. Method checks
	 * and processes the command according to ISO7816.
	 * 
	 * @param cla
	 *            the CLA value
	 * @param ins
	 *            the INS value
	 * @param p1
	 *            the P1 value
	 * @param p2
	 *            the P2 value
	 * @param data
	 *            the data array
	 * @param dataOffset
	 *            the param offset
	 * @param dataLength
	 *            the data length
	 * @param ne
	 *            the expected response length
	 * 
	 * @return APDU command
	 */
	private byte[] encodeCommand(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength, int ne) {

		// Accepted ranges: dataLength 0..0xFFFF and ne 0..0x10000.
		checkRange(data, dataOffset, dataLength);

		if (dataLength > 0xFFFF) {
			throw new IllegalArgumentException("dataLength is too large");
		}
		if (ne < 0) {
			throw new IllegalArgumentException("ne must not be negative");
		}
		if (ne > 0x10000) {
			throw new IllegalArgumentException("ne is too large");
		}

		byte[] cmd;

		if (dataLength == 0) {
			if (ne == 0) {
				// case 1
				cmd = new byte[4];
				fillHeader(cmd, cla, ins, p1, p2);
			} else if (ne <= 0x100) {
				// case 2S
				// ne = 0x100 is coded as 0x00
				byte ne_byte = (byte) (ne == 0x100 ? 0 : ne);
				cmd = new byte[5];
				fillHeader(cmd, cla, ins, p1, p2);
				cmd[4] = ne_byte;
			} else {
				// case 2E
				// ne = 0x10000 is coded as 0x00 0x00
				byte ne_byte1 = (byte) (ne == 0x10000 ? 0 : (ne >> 8));
				byte ne_byte2 = (byte) (ne == 0x10000 ? 0 : ne);
				cmd = new byte[7];
				fillHeader(cmd, cla, ins, p1, p2);
				cmd[5] = ne_byte1;
				cmd[6] = ne_byte2;
			}
		} else {
			if (ne == 0) {
				// case 3S
				// dataLength < 0x100
				if (dataLength <= 0xFF) {
					cmd = new byte[4 + 1 + dataLength];
					fillHeader(cmd, cla, ins, p1, p2);
					cmd[4] = (byte) (dataLength);
					System.arraycopy(data, dataOffset, cmd, 5, dataLength);
				} else {
					// case 3E
					cmd = new byte[4 + 3 + dataLength];
					fillHeader(cmd, cla, ins, p1, p2);
					cmd[4] = 0;
					cmd[5] = (byte) (dataLength >> 8);
					cmd[6] = (byte) (dataLength);
					System.arraycopy(data, dataOffset, cmd, 7, dataLength);
				}
			} else {
				// If either Lc or Le exceeds the short limits, both are encoded in extended form.
				if (dataLength <= 0xFF && ne <= 0x100) {
					// case 4S
					// ne = 0x100 is coded as 0x00
					byte ne_byte = (byte) (ne == 0x100 ? 0 : ne);
					cmd = new byte[4 + 2 + dataLength];
					fillHeader(cmd, cla, ins, p1, p2);
					cmd[4] = (byte) dataLength;
					System.arraycopy(data, dataOffset, cmd, 5, dataLength);
					cmd[cmd.length - 1] = ne_byte;
				} else {
					// case 4E
					// ne = 0x10000 is coded as 0x0000
					cmd = new byte[4 + 5 + dataLength];
					fillHeader(cmd, cla, ins, p1, p2);
					cmd[4] = 0;
					cmd[5] = (byte) (dataLength >> 8);
					cmd[6] = (byte) (dataLength);
					System.arraycopy(data, dataOffset, cmd, 7, dataLength);
					if (ne != 0x10000) {
						// else ne is already 0x0000
						cmd[cmd.length - 2] = (byte) (ne >> 8);
						cmd[cmd.length - 1] = (byte) (ne);
					}
				}
			}
		}
		return cmd;
	}

	@Override
	public ApduResponse send(Apdu apdu) throws IOException {

		try {
			byte[] data = apdu.getData();
			byte[] bytes = encodeCommand(apdu.getCla(), apdu.getIns(), apdu.getP1(), apdu.getP2(), data, 0,
					data == null ? 0 : data.length, apdu.getLe());

			// -1 selects the APDU path in sendControl. Any failure is rethrown as IOException.
			bytes = sendControl(-1, bytes);

			return new com.callatec.core.card.smartcard.ApduResponse(bytes);
		} catch (Throwable t) {
			throw new IOException(t);
		}
	}

	/**
	 * Powers the card with a reset, which also takes its ATR.
	 */
	@Override
	public void open() {
		warmReset();
	}

	@Override
	public void setDelay(long delay) {

	}

	@Override
	public boolean isConnected() {
		// Always reports false.
		return false;
	}

	@Override
	public void setChannel(byte channel) {

	}

	@Override
	public void setTimeout(long timeout) {

	}

	@Override
	public byte[] transmit(ApduMessage commandApdu) throws IOException {
		// commandApdu must be an Apdu. The cast happens outside send's try, so a
		// ClassCastException reaches the caller unwrapped.
		return send((Apdu) commandApdu).getRawBody();
	}

	@Override
	public byte[] transmitRaw(byte[] rawCommand, boolean expectReply) {
		// Always returns null.
		return null;
	}

}
