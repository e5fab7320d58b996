package com.callatec.testing;

import app.valrotix.data2.DriverCardFile;
import app.valrotix.core.vu.extract.NoResponseException;
import b.c.a.a.j.session.BaseSession;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import standin.vu.VehicleUnit;
import valrotix.files.core.extraction.ProgressEvent;

/**
 * Links of the session classes to a stand-in vehicle unit, doing what the cable does: each frame
 * goes straight to the unit and its answers wait in a buffer, an empty buffer being a timeout.
 */
public final class VuLink {

	/** The transfers the unit was asked for (first parts only): TREP in hex, for a day "02 seconds". */
	public static List<String> transfers(VehicleUnit unit) {
		List<String> asked = new ArrayList<>();
		for (String f : unit.received()) {
			int at = f.startsWith("80EEFB") ? 14 : 10;
			if (f.startsWith("36", 8) && (at == 10 || f.startsWith("0100", 10))) {
				asked.add(f.substring(at, at + 2) + (f.startsWith("02", at) ? " " + Long.parseLong(f.substring(at + 2, at + 10), 16) : ""));
			}
		}
		return asked;
	}

	/** The last progress event: "key step/steps". */
	public static String last(List<ProgressEvent> events) {
		ProgressEvent e = events.get(events.size() - 1);
		return e.getMessage() + " " + e.getProgress() + "/" + e.getMax();
	}

	/** A unit file as the app reads it, block by block: the days, then which of blocks 03, 04, 05 it holds. */
	public static String blocks(byte[] file) throws Exception {
		return new DriverCardFile(file) {
			String blocks() {
				return records.size() + " days" + (eventsAndFaults != null ? " 03" : "") + (detailedSpeed != null ? " 04" : "") + (technicalData != null ? " 05" : "");
			}
		}.blocks();
	}

	/** The line to the unit. */
	static final class Line {
		final VehicleUnit unit;
		final ArrayDeque<Byte> in = new ArrayDeque<>();

		Line(VehicleUnit unit) {
			this.unit = unit;
		}

		synchronized void write(byte[] frame) {
			unit.answer(frame).forEach(this::add);
		}

		synchronized void add(byte[] bytes) {
			for (byte b : bytes) in.add(b);
		}

		synchronized int read() throws NoResponseException {
			if (in.isEmpty()) throw new NoResponseException();
			return in.poll() & 0xFF;
		}
	}

	/** The local flavour (source 0xF0): the cable's speed bytes change nothing here; closing resets the unit. */
	public static class Local extends BaseSession {
		final Line line;

		public Local(VehicleUnit unit) {
			line = new Line(unit);
		}

		protected int readInto(byte[] b, int off, int len) throws NoResponseException { b[off] = (byte) line.read(); return 1; }
		protected int readHeaderByte() throws NoResponseException { return line.read(); }
		protected void writeRaw(byte[] frame) { line.write(frame); }
		public void log(String level, Object message) {}
		public void openSession() {}
		public void close() { line.unit.reset(); }
		public byte[] processCommand(byte[] command, boolean expectReply) { return command; }
		public void sendByte(byte value) {}
		public boolean isReady() { return true; }
		public void setTimeout(long millis) {}
		public void setDelay(long millis) {}
	}
}
