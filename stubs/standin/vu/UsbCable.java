// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The USB download cable: packets [channel][00][lenLo][lenHi] payload, the length counting the
 * four header bytes; channel 01 carries the unit's line, 02 the cable's commands (master), 00 the
 * link setup (nothing answered). Each packet to the app is written in one write, one bulk transfer.
 * A command byte on the master channel is acknowledged by a master packet starting with it, except
 * the keep-alive FD: 02-07 (line speeds; 07 also resets the line, which ends the unit's session)
 * set the local flavour, 08 and 0A the remote one, where each request is echoed before the answer,
 * and 09 also starts communication with the unit: the cable forwards one wake-up byte (00), then
 * the unit's reply.
 */
public class UsbCable extends CableLink {

	public UsbCable(VehicleUnit unit, InputStream fromApp, OutputStream toApp) {
		super(unit, fromApp, toApp);
	}

	@Override
	protected boolean readPacket() throws IOException {
		int channel = in.read();
		if (channel < 0) {
			return false;
		}
		if (channel > 2) {
			return true;
		}
		byte[] header = readFully(3);
		byte[] payload = readFully((header[1] & 0xFF) + ((header[2] & 0xFF) << 8) - 4);
		if (channel == 1) {
			toLine(payload);
		} else if (channel == 2 && payload.length > 0 && payload[0] != (byte) 0xFD) {
			int code = payload[0] & 0xFF;
			write(packet(2, new byte[] { (byte) code }));
			if (code >= 8 && code <= 0x0A) {
				echo = true;
			} else if (code >= 2 && code <= 7) {
				echo = false;
			}
			if (code == 7) {
				unit.reset();
			} else if (code == 9) {
				sendData(new byte[] { 0 });
				startCommunication();
			}
		}
		return true;
	}

	@Override
	protected void sendData(byte[] bytes) throws IOException {
		write(packet(1, bytes));
	}

	private static byte[] packet(int channel, byte[] payload) {
		byte[] p = new byte[payload.length + 4];
		p[0] = (byte) channel;
		p[2] = (byte) p.length;
		p[3] = (byte) (p.length >> 8);
		System.arraycopy(payload, 0, p, 4, payload.length);
		return p;
	}
}
