// Stand-in for a tachograph smart card (used by tests and the stand-in server), not part of the app.
package standin.card;

import java.util.Arrays;

/**
 * A USB smart-card reader (CCID bulk messages, one slot) with a {@link TachoCard} inserted or
 * not. Every message has a 10-byte header: type, dwLength (4 bytes, little-endian), slot,
 * sequence, 3 more bytes; the payload follows. Replies echo slot and sequence; byte 7 is the
 * status (bits 0-1: 0 card active, 1 card present but not powered, 2 no card; 0x40: command
 * failed), byte 8 the error (0xFE card mute, 0x00 command not supported).
 * <ul>
 * <li>PC_to_RDR_IccPowerOn 0x62 -&gt; RDR_to_PC_DataBlock 0x80 with the ATR (resets the card);
 * <li>PC_to_RDR_XfrBlock 0x6F with a command APDU -&gt; DataBlock 0x80 with the response APDU
 * (fails with 0x41/0xFE until the card is powered on);
 * <li>PC_to_RDR_IccPowerOff 0x63 and PC_to_RDR_GetSlotStatus 0x65 -&gt; RDR_to_PC_SlotStatus 0x81.
 * </ul>
 * Use {@link #process(byte[])}, or the pair {@link #write(byte[], int)} (bulk OUT) and
 * {@link #read(byte[], int)} (bulk IN: the reply to the last message, -1 when none is waiting),
 * which fit UsbDeviceConnection.bulkTransfer.
 */
public class CcidReader {

	private TachoCard card;
	private boolean powered;
	private byte[] pending;

	/** A reader holding the card, or no card when it is null. */
	public CcidReader(TachoCard card) {
		this.card = card;
	}

	public synchronized void insert(TachoCard card) {
		this.card = card;
		powered = false;
	}

	public synchronized void remove() {
		insert(null);
	}

	public synchronized byte[] process(byte[] message) {
		if (message == null || message.length < 10) {
			return answer(0x81, new byte[10], 0x40, 0x01, null);
		}
		int length = (message[1] & 0xFF) | (message[2] & 0xFF) << 8 | (message[3] & 0xFF) << 16 | (message[4] & 0xFF) << 24;
		byte[] payload = Arrays.copyOfRange(message, 10, 10 + Math.max(0, Math.min(length, message.length - 10)));
		int type = message[0] & 0xFF;
		int reply = type == 0x62 || type == 0x6F ? 0x80 : 0x81;
		if (message[5] != 0) {
			return answer(reply, message, 0x40 | slotStatus(), 0x05, null);
		}
		switch (type) {
		case 0x62:
			if (card == null) {
				return answer(reply, message, 0x42, 0xFE, null);
			}
			powered = true;
			return answer(reply, message, 0x00, 0, card.reset());
		case 0x6F:
			if (card == null || !powered) {
				return answer(reply, message, 0x40 | slotStatus(), 0xFE, null);
			}
			return answer(reply, message, 0x00, 0, card.process(payload));
		case 0x63:
			powered = false;
			return answer(reply, message, slotStatus(), 0, null);
		case 0x65:
			return answer(reply, message, slotStatus(), 0, null);
		default:
			return answer(reply, message, 0x40 | slotStatus(), 0x00, null);
		}
	}

	/** Bulk OUT: takes one message and keeps its reply for {@link #read}. */
	public synchronized int write(byte[] buffer, int length) {
		pending = process(Arrays.copyOf(buffer, length));
		return length;
	}

	/** Bulk IN: copies the waiting reply (at most length bytes) and returns its size. */
	public synchronized int read(byte[] buffer, int length) {
		if (pending == null) {
			return -1;
		}
		int n = Math.min(length, pending.length);
		System.arraycopy(pending, 0, buffer, 0, n);
		pending = null;
		return n;
	}

	private int slotStatus() {
		return card == null ? 0x02 : powered ? 0x00 : 0x01;
	}

	private static byte[] answer(int type, byte[] request, int status, int error, byte[] data) {
		int n = data == null ? 0 : data.length;
		byte[] r = new byte[10 + n];
		r[0] = (byte) type;
		r[1] = (byte) n;
		r[2] = (byte) (n >> 8);
		r[5] = request[5];
		r[6] = request[6];
		r[7] = (byte) status;
		r[8] = (byte) error;
		if (n > 0) {
			System.arraycopy(data, 0, r, 10, n);
		}
		return r;
	}
}
