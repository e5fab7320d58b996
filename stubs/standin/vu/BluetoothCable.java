// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Bluetooth download cable: packets [type][lenLo][lenHi] payload, the length counting the
 * three header bytes. From the app: type 01 (and 02 once the remote flavour armed the cable) with
 * bytes for the unit, answered without an echo (the app's Bluetooth link reads none); a header-only
 * packet {code, 03, 00} is a command to the cable, acknowledged by a header-only packet of the same
 * type (03-07 line speeds, 08 reset, which ends the unit's session, 09 which also starts
 * communication with the unit and forwards its reply, 0A), FE by an FE packet carrying FE.
 * Bytes that start no packet (the app's '#' after a stalled frame) are skipped. To the app: the
 * unit's bytes in packets of the type last used by the app (01 or 02).
 */
public class BluetoothCable extends CableLink {

	private int dataType = 1;

	public BluetoothCable(VehicleUnit unit, InputStream fromApp, OutputStream toApp) {
		super(unit, fromApp, toApp);
	}

	@Override
	protected boolean readPacket() throws IOException {
		int type = in.read();
		if (type < 0) {
			return false;
		}
		if (type != 0xFE && (type < 1 || type > 0x0A)) {
			return true;
		}
		byte[] header = readFully(2);
		byte[] payload = readFully((header[0] & 0xFF) + ((header[1] & 0xFF) << 8) - 3);
		if (type <= 2) {
			dataType = type;
			toLine(payload);
		} else if (type == 0xFE) {
			write(new byte[] { (byte) 0xFE, 4, 0, (byte) 0xFE });
		} else {
			write(new byte[] { (byte) type, 3, 0 });
			if (type == 8) {
				unit.reset();
			} else if (type >= 9) {
				dataType = 2;
				if (type == 9) {
					startCommunication();
				}
			}
		}
		return true;
	}

	@Override
	protected void sendData(byte[] bytes) throws IOException {
		byte[] p = new byte[bytes.length + 3];
		p[0] = (byte) dataType;
		p[1] = (byte) p.length;
		p[2] = (byte) (p.length >> 8);
		System.arraycopy(bytes, 0, p, 3, bytes.length);
		write(p);
	}
}
