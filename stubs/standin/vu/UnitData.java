// Stand-in for a tachograph vehicle unit with its download cable, used by tests and runs; not part of the app.
package standin.vu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The short description a stand-in vehicle unit (first generation) is built from. Times are
 * seconds since 1970 (UTC); {@link #utc(String)} reads "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
 * Every field has a default; without days, events, faults or speed records those lists are empty.
 * Example:
 *
 * <pre>
 * new UnitData().vin("WDB9634031L123456").registration(15, "1234ABC").now(utc("2024-05-10 12:00"))
 * 		.card("E000000123456700", "GARCIA", "JUAN")
 * 		.day("2024-05-08", "00:00 rest", "07:30 work", "08:00 drive", "12:00 break", "12:45 drive", "17:00 rest")
 * 		.event(0x05, utc("2024-05-08 08:00"), utc("2024-05-08 08:01"))
 * 		.fault(0x30, utc("2024-05-09 10:00"), utc("2024-05-09 10:05"))
 * 		.speed(utc("2024-05-08 08:00"), 0, 10, 20, 35, 50, 62, 70, 80);
 * </pre>
 *
 * The driver card in the slot is described by number and holder, and its download (TREP 06) is
 * either a given record stream ({@link #cardRecords(byte[])}) or read from a card that answers
 * APDUs ({@link #cardInSlot(SlotCard)}), whose EF 0520 then also gives number, holder and expiry.
 */
public class UnitData {

	/** Activities of an ActivityChangeInfo (bits aa). */
	public static final int BREAK = 0, AVAILABLE = 1, WORK = 2, DRIVE = 3;

	String vin = "VSTANDIN000000001";
	int nation = 15;
	String registration = "0000STD";
	long now = System.currentTimeMillis() / 60000 * 60;
	long periodMin, periodMax;
	long lastDownload;
	String company = "STAND-IN COMPANY";
	String companyCard = "ESTANDINCOMP0100";
	String cardNumber;
	int cardNation = 15;
	String surname = "", firstNames = "";
	long cardExpiry;
	byte[] cardRecords;
	SlotCard slotCard;
	/** Per day: {day start, change info...}. */
	final List<long[]> days = new ArrayList<long[]>();
	/** {type, begin, end}. */
	final List<long[]> events = new ArrayList<long[]>();
	final List<long[]> faults = new ArrayList<long[]>();
	/** {begin, 60 speeds}. */
	final List<long[]> speeds = new ArrayList<long[]>();

	public UnitData vin(String vin) {
		this.vin = vin;
		return this;
	}

	/** Numeric nation code of the regulation (13 = D, 15 = E, 17 = F, ...) and the plate. */
	public UnitData registration(int nation, String number) {
		this.nation = nation;
		this.registration = number;
		return this;
	}

	/** The unit's current time; now (to the minute) unless set. */
	public UnitData now(long time) {
		this.now = time;
		return this;
	}

	/** Downloadable period; from the first described day (or a day before now) to now unless set. */
	public UnitData period(long min, long max) {
		this.periodMin = min;
		this.periodMax = max;
		return this;
	}

	/** Last download (time and company); none unless set. */
	public UnitData lastDownload(long time, String companyName) {
		this.lastDownload = time;
		this.company = companyName;
		return this;
	}

	/** Number (14 characters, or 16 with the replacement and renewal indexes) of the company card of the locks and downloads. */
	public UnitData companyCard(String number) {
		this.companyCard = number.length() == 14 ? number + "00" : number;
		return this;
	}

	/** A driver card in the driver slot: number (14 or 16 characters) and holder. */
	public UnitData card(String number, String surname, String firstNames) {
		this.cardNumber = number.length() == 14 ? number + "00" : number;
		this.surname = surname;
		this.firstNames = firstNames;
		return this;
	}

	public UnitData cardNation(int nation) {
		this.cardNation = nation;
		return this;
	}

	/** Expiry of the card in the slot; five years after now unless set. */
	public UnitData cardExpiry(long time) {
		this.cardExpiry = time;
		return this;
	}

	/** The download of the card in the slot (TREP 06), as the record stream the unit sends. */
	public UnitData cardRecords(byte[] records) {
		this.cardRecords = records.clone();
		return this;
	}

	/** A card the unit reads through APDUs, for its download and its identity (EF 0520). */
	public UnitData cardInSlot(SlotCard card) {
		this.slotCard = card;
		return this;
	}

	/**
	 * The activities of one day (UTC) of the card in the driver slot: "HH:mm activity" changes, the
	 * activity one of rest (or break), available, work, drive; a trailing " co" puts the change in
	 * the co-driver slot.
	 */
	public UnitData day(String date, String... changes) {
		long[] d = new long[1 + changes.length];
		d[0] = utc(date) / 86400 * 86400;
		for (int i = 0; i < changes.length; i++) {
			String[] p = changes[i].trim().split("\\s+");
			int minute = Integer.parseInt(p[0].substring(0, 2)) * 60 + Integer.parseInt(p[0].substring(3, 5));
			int activity = p[1].startsWith("drive") ? DRIVE : p[1].startsWith("work") ? WORK
					: p[1].startsWith("avail") ? AVAILABLE : BREAK;
			int slot = p.length > 2 && p[2].equals("co") ? 1 : 0;
			d[1 + i] = (slot << 15) | (activity << 11) | minute;
		}
		days.add(d);
		return this;
	}

	/** An event (EventFaultType, e.g. 0x05 card insertion while driving). */
	public UnitData event(int type, long begin, long end) {
		events.add(new long[] { type, begin, end });
		return this;
	}

	/** A fault (EventFaultType, e.g. 0x30 card fault). */
	public UnitData fault(int type, long begin, long end) {
		faults.add(new long[] { type, begin, end });
		return this;
	}

	/** One minute of detailed speed (km/h, one a second, up to 60; the rest 0) from begin. */
	public UnitData speed(long begin, int... kmh) {
		long[] s = new long[61];
		s[0] = begin;
		for (int i = 0; i < kmh.length && i < 60; i++) {
			s[1 + i] = kmh[i];
		}
		speeds.add(s);
		return this;
	}

	long periodMin() {
		if (periodMin != 0) {
			return periodMin;
		}
		long min = now - 86400;
		for (long[] d : days) {
			min = Math.min(min, d[0]);
		}
		return min;
	}

	long periodMax() {
		return periodMax != 0 ? periodMax : now;
	}

	/** The described day that holds the time, or null. */
	long[] dayAt(long time) {
		long start = time / 86400 * 86400;
		if (start + 86400 <= periodMin() || start > periodMax()) {
			return null;
		}
		for (long[] d : days) {
			if (d[0] == start) {
				return d;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (UTC) in seconds. */
	public static long utc(String time) {
		SimpleDateFormat f = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(time).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException("time needs yyyy-MM-dd HH:mm: " + time);
		}
	}
}
