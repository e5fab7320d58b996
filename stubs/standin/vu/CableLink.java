// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The download cable with a vehicle unit at its end, speaking to the app over a pair of streams on
 * its own thread. Subclasses read the app's packets in their framing and hand on the bytes for the
 * unit's line ({@link #toLine(byte[])}) and the cable's own commands; this class cuts the line bytes
 * into request frames and writes the unit's answers back, preceded by the echo of each request
 * while the cable is in the remote flavour's mode (a K-line read back, which the app discards).
 */
public abstract class CableLink implements Runnable {

	protected final VehicleUnit unit;
	protected final InputStream in;
	protected final OutputStream out;
	/** Whether each request is echoed before the unit's answer. */
	protected boolean echo;
	private byte[] line = new byte[0];
	private Thread thread;

	protected CableLink(VehicleUnit unit, InputStream fromApp, OutputStream toApp) {
		this.unit = unit;
		this.in = fromApp;
		this.out = toApp;
	}

	/** Starts answering on a daemon thread of its own. */
	public CableLink start() {
		thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Stops the thread and closes the app's input stream. */
	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
		try {
			in.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted() && readPacket()) {
				// one packet of the app at a time
			}
		} catch (IOException e) {
			// the app closed the link
		}
	}

	/** Reads and handles one packet of the app; false at the end of the stream. */
	protected abstract boolean readPacket() throws IOException;

	/** Writes bytes of the unit's line to the app in one data packet. */
	protected abstract void sendData(byte[] bytes) throws IOException;

	/** Bytes the app sent for the unit: each complete request is answered. */
	protected void toLine(byte[] bytes) throws IOException {
		line = Arrays.copyOf(line, line.length + bytes.length);
		System.arraycopy(bytes, 0, line, line.length - bytes.length, bytes.length);
		while (line.length > 0) {
			int fmt = line[0] & 0xFF;
			if ((fmt & 0xC0) != 0x80) {
				line = Arrays.copyOfRange(line, 1, line.length);
				continue;
			}
			int size = (fmt & 0x3F) != 0 ? 4 + (fmt & 0x3F) : line.length > 3 ? 5 + (line[3] & 0xFF) : Integer.MAX_VALUE;
			if (line.length < size) {
				return;
			}
			byte[] request = Arrays.copyOf(line, size);
			line = Arrays.copyOfRange(line, size, line.length);
			if (echo) {
				sendData(request);
			}
			for (byte[] f : unit.answer(request)) {
				sendData(f);
			}
		}
	}

	/** What the cable does on the remote flavour's command 0x09: starts communication and forwards the reply. */
	protected void startCommunication() throws IOException {
		for (byte[] f : unit.answer(VehicleUnit.startCommunication(VehicleUnit.REMOTE))) {
			sendData(f);
		}
	}

	protected void write(byte[] packet) throws IOException {
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	protected byte[] readFully(int n) throws IOException {
		byte[] b = new byte[Math.max(n, 0)];
		for (int got = 0; got < b.length;) {
			int r = in.read(b, got, b.length - got);
			if (r < 0) {
				throw new EOFException();
			}
			got += r;
		}
		return b;
	}
}
