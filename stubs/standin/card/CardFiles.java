// Stand-in for a tachograph smart card (used by tests and the stand-in server), not part of the app.
package standin.card;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds a card's elementary files from its description, in the card file structure of the
 * tachograph regulation (Annex 1B for the first generation, Annex 1C for the second), with the
 * record counts below. Maps go from file id to content.
 */
class CardFiles {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	// record counts written in EF 0501, the file sizes follow from them
	private static final int EVENTS_PER_TYPE = 12, FAULTS_PER_TYPE = 24, ACTIVITY_LENGTH = 13776,
			VEHICLES = 200, PLACES = 112, GNSS_RECORDS = 336, VEHICLE_UNITS = 200;

	/** MF: 0002 ICC identification (25 B) and 0005 IC identification (8 B). */
	static Map<Integer, byte[]> master(CardDescription d) {
		byte[] serial = filler("serial" + d.cardNumber, 8);
		ByteBuffer icc = ByteBuffer.allocate(25);
		icc.put((byte) 0x01); // clock stop
		icc.put(serial, 0, 4); // extended serial number: serial, month and year, type, manufacturer
		String issue = date(d.issued);
		icc.put(bcd(issue.substring(5, 7))).put(bcd(issue.substring(2, 4))).put((byte) 0x00).put((byte) 0x40);
		ascii(icc, "STANDIN1", 8); // approval number
		icc.put((byte) 0x01); // personaliser
		icc.put(serial, 3, 5); // embedder / IC assembler
		icc.put(serial, 6, 2); // IC identifier
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
		m.put(0x0002, icc.array());
		m.put(0x0005, filler("chip" + d.cardNumber, 8));
		return m;
	}

	/** The files of the tachograph application of generation 1 or 2. */
	static Map<Integer, byte[]> application(CardDescription d, int gen) {
		boolean g2 = gen == 2;
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();

		ByteBuffer id = ByteBuffer.allocate(g2 ? 17 : 10);
		id.put((byte) d.cardType).put((byte) (g2 ? 1 : 0)).put((byte) 0); // type, structure version
		id.put((byte) EVENTS_PER_TYPE).put((byte) FAULTS_PER_TYPE);
		id.putShort((short) ACTIVITY_LENGTH).putShort((short) VEHICLES);
		if (g2) {
			id.putShort((short) PLACES).putShort((short) GNSS_RECORDS).putShort((short) 112)
					.putShort((short) VEHICLE_UNITS);
		} else {
			id.put((byte) PLACES);
		}
		m.put(0x0501, id.array());

		int cert = g2 ? 341 : 194;
		m.put(0xC100, filler("C100" + gen + d.cardNumber, cert));
		if (g2) {
			m.put(0xC101, filler("C101" + d.cardNumber, cert));
		}
		m.put(0xC108, filler("C108" + gen + d.nation, cert));
		if (g2) {
			m.put(0xC109, filler("C109" + d.nation, cert));
		}
		m.put(0x0520, identification(d));
		m.put(0x050E, ByteBuffer.allocate(4)
				.putInt((int) (d.lastDownload != null ? d.lastDownload.longValue() : d.issued)).array());

		ByteBuffer licence = ByteBuffer.allocate(53);
		text(licence, d.authority, 36);
		licence.put((byte) d.nation);
		ascii(licence, "DL" + d.cardNumber, 16);
		m.put(0x0521, licence.array());

		m.put(0x0502, new byte[(g2 ? 11 : 6) * EVENTS_PER_TYPE * 24]);
		m.put(0x0503, new byte[2 * FAULTS_PER_TYPE * 24]);
		m.put(0x0504, activities(d));
		m.put(0x0505, new byte[2 + VEHICLES * (g2 ? 48 : 31)]);
		m.put(0x0506, new byte[g2 ? 2 + PLACES * 21 : 1 + PLACES * 10]);
		m.put(0x0507, new byte[19]);
		m.put(0x0508, new byte[46]);
		m.put(0x0522, new byte[g2 ? 2 + 112 * 5 : 56 * 5]);
		if (g2) {
			m.put(0x0523, new byte[2 + VEHICLE_UNITS * 10]);
			m.put(0x0524, new byte[2 + GNSS_RECORDS * 18]);
		}

		for (int[] s : d.sizes) {
			if (s[0] == gen && m.containsKey(s[1])) {
				m.put(s[1], Arrays.copyOf(m.get(s[1]), s[2]));
			}
		}
		return m;
	}

	/** 0520: card identification (65 B), then the driver's (78 B) or the company's (74 B). */
	private static byte[] identification(CardDescription d) {
		boolean driver = d.cardType == CardDescription.DRIVER_CARD;
		ByteBuffer b = ByteBuffer.allocate(driver ? 143 : 139);
		b.put((byte) d.nation);
		ascii(b, d.cardNumber, 16);
		text(b, d.authority, 36);
		b.putInt((int) d.issued).putInt((int) d.issued).putInt((int) d.expires);
		text(b, d.surname, 36);
		text(b, d.firstNames, 36);
		if (driver) {
			String birth = d.birthDate.replace("-", "");
			for (int i = 0; i < 8; i += 2) {
				b.put(bcd(birth.substring(i, i + 2)));
			}
		}
		ascii(b, d.language, 2);
		return b.array();
	}

	/**
	 * 0504: oldest and newest record pointers, then the cyclic daily records, each with the
	 * previous record's length, its own length, date, presence counter (BCD), distance and
	 * the activity changes (slot driver, single crew, card inserted).
	 */
	private static byte[] activities(CardDescription d) {
		ByteBuffer b = ByteBuffer.allocate(4 + ACTIVITY_LENGTH);
		int pos = 0, previous = 0, newest = 0;
		for (int n = 0; n < d.days.size(); n++) {
			long[] day = d.days.get(n);
			int length = 12 + (day.length - 2);
			b.position(4 + pos);
			b.putShort((short) previous).putShort((short) length).putInt((int) day[0]);
			String counter = String.valueOf(10000 + (n + 1) % 10000);
			b.put(bcd(counter.substring(1, 3))).put(bcd(counter.substring(3, 5)));
			b.putShort((short) day[1]);
			for (int i = 2; i < day.length; i += 2) {
				b.putShort((short) ((day[i + 1] << 11) | day[i]));
			}
			newest = pos;
			previous = length;
			pos += length;
		}
		b.putShort(0, (short) 0).putShort(2, (short) newest);
		return b.array();
	}

	/** Deterministic filler bytes (certificates, serial numbers): chained SHA-1 of the seed. */
	static byte[] filler(String seed, int size) {
		byte[] out = new byte[size];
		byte[] block = seed.getBytes(LATIN1);
		for (int i = 0; i < size; i += 20) {
			block = digest("SHA-1", block);
			System.arraycopy(block, 0, out, i, Math.min(20, size - i));
		}
		return out;
	}

	static byte[] digest(String algorithm, byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			for (byte[] p : parts) {
				md.update(p);
			}
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A code page byte (1 = ISO-8859-1) and the text padded with spaces. */
	private static void text(ByteBuffer b, String s, int size) {
		b.put((byte) 1);
		ascii(b, s, size - 1);
	}

	private static void ascii(ByteBuffer b, String s, int size) {
		byte[] t = Arrays.copyOf(s.getBytes(LATIN1), size);
		for (int i = s.length(); i < size; i++) {
			t[i] = ' ';
		}
		b.put(t);
	}

	private static byte bcd(String twoDigits) {
		return (byte) Integer.parseInt(twoDigits, 16);
	}

	private static String date(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(seconds * 1000));
	}
}
