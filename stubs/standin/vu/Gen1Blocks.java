// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Builds the data of each transfer (after 76 TREP) from a unit's description in the first
 * generation layout of EU 3821/85 Annex 1B, Appendix 7: 01 overview, 02 activities of a day,
 * 03 events and faults, 04 detailed speed, 05 technical data, each ending in a 128-byte signature
 * (filler bytes derived from the data), and 06 the driver card's record stream.
 */
class Gen1Blocks {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final byte[] TACHO_AID = { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };
	/** The card's files in download order; signed ones are followed by their signature. */
	private static final int[] CARD_FILES = { 0xC100, 0xC108, 0x0501, 0x0520, 0x050E, 0x0521, 0x0502,
			0x0503, 0x0504, 0x0505, 0x0506, 0x0507, 0x0508, 0x0522 };

	private final UnitData d;
	private String cardNumber, surname, firstNames;
	private int cardNation;
	private long cardExpiry;
	private byte[] cardRecords;

	Gen1Blocks(UnitData d) {
		this.d = d;
		cardNumber = d.cardNumber;
		surname = d.surname;
		firstNames = d.firstNames;
		cardNation = d.cardNation;
		cardExpiry = d.cardExpiry != 0 ? d.cardExpiry : d.now + 5 * 365 * 86400L;
		cardRecords = d.cardRecords;
		if (d.slotCard != null) {
			readCard(d.slotCard);
		}
	}

	boolean hasCard() {
		return cardNumber != null;
	}

	/** The data of a transfer, or null when the unit has none (a day without data, no card). */
	byte[] block(int trep, long date) {
		switch (trep) {
		case 1:
			return overview();
		case 2:
			long[] day = d.dayAt(date);
			return day == null ? null : activities(day);
		case 3:
			return eventsAndFaults();
		case 4:
			return speed();
		case 5:
			return technical();
		case 6:
			return cardRecords;
		default:
			return null;
		}
	}

	private byte[] overview() {
		Out o = new Out();
		o.put(filler("member state certificate " + d.nation, 194));
		o.put(filler("vehicle unit certificate " + d.vin, 194));
		o.ascii(d.vin, 17);
		o.u(d.nation, 1).u(1, 1).ascii(d.registration, 13);
		o.u(d.now, 4);
		o.u(d.periodMin(), 4).u(d.periodMax(), 4);
		o.u(hasCard() ? 1 : 0, 1); // slots ccccdddd: a driver card in the driver slot
		o.u(d.lastDownload, 4);
		if (d.lastDownload != 0) {
			o.card(4, d.nation, d.companyCard).name(d.company);
		} else {
			o.zeros(18 + 36);
		}
		o.u(1, 1); // one company lock since the start of the period, still on
		o.u(d.periodMin(), 4).u(0, 4).name(d.company).name("STAND-IN STREET 1").card(4, d.nation, d.companyCard);
		o.u(0, 1); // no controls
		return o.signed();
	}

	private byte[] activities(long[] day) {
		long start = day[0];
		long odometer = 100000 + Math.max(0, (start - d.periodMin()) / 86400) * 350;
		int first = day.length > 1 ? (int) (day[1] & 0x7FF) : 0;
		int last = day.length > 1 ? (int) (day[day.length - 1] & 0x7FF) : 0;
		Out o = new Out();
		o.u(start, 4).u(odometer, 3);
		if (hasCard()) {
			o.u(1, 2);
			o.name(surname).name(firstNames).card(1, cardNation, cardNumber).u(cardExpiry, 4);
			o.u(start + first * 60, 4).u(odometer, 3).u(0, 1);
			boolean today = d.now >= start && d.now < start + 86400;
			o.u(today ? 0xFFFFFFFFL : start + last * 60, 4).u(odometer + (today ? 0 : 350), 3);
			o.zeros(15 + 4); // no previous vehicle
			o.u(0, 1); // no manual input
		} else {
			o.u(0, 2);
		}
		o.u(day.length - 1, 2);
		for (int i = 1; i < day.length; i++) {
			o.u(day[i] | (hasCard() ? 0 : 0x2000), 2);
		}
		if (hasCard()) {
			o.u(1, 1).card(1, cardNation, cardNumber);
			o.u(start + first * 60, 4).u(0, 1).u(d.nation, 1).u(0, 1).u(odometer, 3);
		} else {
			o.u(0, 1);
		}
		o.u(0, 2); // no specific conditions
		return o.signed();
	}

	private byte[] eventsAndFaults() {
		Out o = new Out();
		o.u(d.faults.size(), 1);
		for (long[] f : d.faults) {
			incident(o, f);
		}
		o.u(d.events.size(), 1);
		for (long[] e : d.events) {
			incident(o, e);
			o.u(0, 1); // similar events
		}
		o.zeros(4 + 4 + 1); // overspeeding control: never controlled
		o.u(0, 1); // overspeeding events
		o.u(0, 1); // time adjustments
		return o.signed();
	}

	private void incident(Out o, long[] x) {
		o.u(x[0], 1).u(0, 1).u(x[1], 4).u(x[2], 4);
		for (int i = 0; i < 2; i++) {
			if (hasCard()) {
				o.card(1, cardNation, cardNumber);
			} else {
				o.zeros(18);
			}
			o.zeros(18); // co-driver slot
		}
	}

	private byte[] speed() {
		Out o = new Out();
		o.u(d.speeds.size(), 2);
		for (long[] s : d.speeds) {
			o.u(s[0], 4);
			for (int i = 1; i <= 60; i++) {
				o.u(s[i], 1);
			}
		}
		return o.signed();
	}

	private byte[] technical() {
		long made = d.periodMin() - 30 * 86400L;
		Out o = new Out();
		o.name("STAND-IN TACHOGRAPHS").name("STAND-IN STREET 1").ascii("STANDIN-VU-0001", 16);
		o.u(12345678, 4).u(0x0120, 2).u(6, 1).u(0x40, 1); // serial, month/year (BCD), VU, manufacturer
		o.ascii("0100", 4).u(made, 4).u(made, 4).ascii("e1-00001", 8);
		o.u(87654321, 4).u(0x0120, 2).u(7, 1).u(0x40, 1).ascii("e1-00002", 8).u(made, 4); // sensor
		o.u(1, 1); // one calibration: the installation
		o.u(3, 1).name("STAND-IN WORKSHOP").name("STAND-IN STREET 2").card(2, d.nation, "ESTANDINWORK0100");
		o.u(made + 5 * 365 * 86400L, 4).ascii(d.vin, 17).u(d.nation, 1).u(1, 1).ascii(d.registration, 13);
		o.u(8000, 2).u(8000, 2).u(3200, 2).ascii("315/80 R22.5", 15).u(90, 1);
		o.u(0, 3).u(100000, 3).u(made, 4).u(made, 4).u(made + 2 * 365 * 86400L, 4);
		return o.signed();
	}

	/** Reads the card's identity (EF 0520) and its download, as the unit's card reader does. */
	private void readCard(SlotCard card) {
		Out o = new Out();
		card.process(apdu(0x00, 0xA4, 0x00, 0x0C, new byte[] { 0x3F, 0x00 }));
		for (int fid : new int[] { 0x0002, 0x0005 }) {
			byte[] data = readFile(card, fid);
			if (data != null) {
				o.u(fid, 2).u(0, 1).u(data.length, 2).put(data);
			}
		}
		if (!ok(card.process(apdu(0x00, 0xA4, 0x04, 0x0C, TACHO_AID)))) {
			return;
		}
		for (int fid : CARD_FILES) {
			byte[] data = readFile(card, fid);
			if (data == null) {
				continue;
			}
			o.u(fid, 2).u(0, 1).u(data.length, 2).put(data);
			if (fid == 0x0520 && data.length >= 137 && d.cardNumber == null) {
				cardNation = data[0] & 0xFF;
				cardNumber = new String(data, 1, 16, LATIN1);
				cardExpiry = ((data[61] & 0xFFL) << 24) | ((data[62] & 0xFF) << 16) | ((data[63] & 0xFF) << 8)
						| (data[64] & 0xFF);
				surname = new String(data, 66, 35, LATIN1).trim();
				firstNames = new String(data, 102, 35, LATIN1).trim();
			}
			if (fid < 0xC100 && ok(card.process(new byte[] { (byte) 0x80, 0x2A, (byte) 0x90, 0x00 }))) {
				byte[] sig = card.process(new byte[] { 0x00, 0x2A, (byte) 0x9E, (byte) 0x9A, (byte) 0x80 });
				if (ok(sig) && sig.length == 130) {
					o.u(fid, 2).u(1, 1).u(128, 2).put(Arrays.copyOf(sig, 128));
				}
			}
		}
		if (d.cardRecords == null) {
			cardRecords = o.toByteArray();
		}
	}

	/** SELECT then READ BINARY in 128-byte steps (6Cxx: the bytes left, 6B00: the end). */
	private static byte[] readFile(SlotCard card, int fid) {
		if (!ok(card.process(apdu(0x00, 0xA4, 0x02, 0x0C, new byte[] { (byte) (fid >> 8), (byte) fid })))) {
			return null;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int le = 0x80;
		while (data.size() < 0x8000) {
			int offset = data.size();
			byte[] r = card.process(new byte[] { 0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) le });
			if (ok(r)) {
				data.write(r, 0, r.length - 2);
				le = 0x80;
			} else if (r.length == 2 && r[0] == 0x6C && le == 0x80) {
				le = r[1] & 0xFF;
			} else {
				break;
			}
		}
		return data.toByteArray();
	}

	private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data) {
		byte[] a = Arrays.copyOf(new byte[] { (byte) cla, (byte) ins, (byte) p1, (byte) p2, (byte) data.length },
				5 + data.length);
		System.arraycopy(data, 0, a, 5, data.length);
		return a;
	}

	private static boolean ok(byte[] r) {
		return r != null && r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0;
	}

	/** Deterministic bytes from a seed: chained SHA-256, never all zero. */
	static byte[] filler(Object seed, int length) {
		byte[] s = seed instanceof byte[] ? (byte[]) seed : String.valueOf(seed).getBytes(LATIN1);
		byte[] out = new byte[length];
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] block = md.digest(s);
			for (int i = 0; i < length; i += block.length) {
				System.arraycopy(block, 0, out, i, Math.min(block.length, length - i));
				block = md.digest(block);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		out[0] |= 1;
		return out;
	}

	/** Big-endian numbers, padded text and the regulation's composite fields. */
	private static class Out extends ByteArrayOutputStream {

		Out u(long value, int bytes) {
			for (int i = bytes - 1; i >= 0; i--) {
				write((int) (value >> (8 * i)));
			}
			return this;
		}

		Out put(byte[] b) {
			write(b, 0, b.length);
			return this;
		}

		Out zeros(int n) {
			return put(new byte[n]);
		}

		Out ascii(String s, int n) {
			byte[] b = new byte[n];
			Arrays.fill(b, (byte) ' ');
			byte[] t = s.getBytes(LATIN1);
			System.arraycopy(t, 0, b, 0, Math.min(n, t.length));
			return put(b);
		}

		/** Name: code page 1 (ISO 8859-1) and 35 characters. */
		Out name(String s) {
			return u(1, 1).ascii(s, 35);
		}

		/** FullCardNumber: equipment type, nation, 16 characters. */
		Out card(int type, int nation, String number) {
			return u(type, 1).u(nation, 1).ascii(number, 16);
		}

		byte[] signed() {
			byte[] data = toByteArray();
			put(filler(data, 128));
			return toByteArray();
		}
	}
}
