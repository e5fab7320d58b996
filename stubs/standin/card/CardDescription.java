// Stand-in for a tachograph smart card (used by tests and the stand-in server), not part of the app.
package standin.card;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The short description a stand-in card is built from. Every field has a default, so
 * {@code new CardDescription()} already makes a valid first-generation driver card. Dates are
 * "yyyy-MM-dd" (UTC). Example:
 *
 * <pre>
 * new TachoCard(new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN")
 * 		.nation(15).issued("2022-01-10").expires("2027-01-09").secondGeneration(true)
 * 		.day("2024-03-04", 310, 0, CardDescription.BREAK, 360, CardDescription.WORK,
 * 				420, CardDescription.DRIVE, 1020, CardDescription.BREAK));
 * </pre>
 */
public class CardDescription {

	/** Activities of a change (Annex 1B ActivityChangeInfo, bits aa). */
	public static final int BREAK = 0, AVAILABLE = 1, WORK = 2, DRIVE = 3;

	/** Card types (byte 0 of EF 0501). */
	public static final int DRIVER_CARD = 1, COMPANY_CARD = 4;

	int cardType = DRIVER_CARD;
	String cardNumber = "DSTANDIN00000100";
	String surname = "SAMPLE";
	String firstNames = "ALEX";
	String birthDate = "1980-01-01";
	String language = "en";
	int nation = 13;
	String authority = "STAND-IN AUTHORITY";
	long issued = seconds("2022-01-10");
	long expires = seconds("2027-01-09");
	Long lastDownload;
	boolean secondGeneration;
	int signatureLength = 64;
	byte[] authKey;
	final List<long[]> days = new ArrayList<long[]>();
	final List<int[]> sizes = new ArrayList<int[]>();

	/** 14 characters plus the replacement and renewal indexes (16); 14 characters get "00". */
	public CardDescription cardNumber(String number) {
		String n = number.length() == 14 ? number + "00" : number;
		if (n.length() != 16) {
			throw new IllegalArgumentException("card number needs 14 or 16 characters");
		}
		this.cardNumber = n;
		return this;
	}

	public CardDescription holder(String surname, String firstNames) {
		this.surname = surname;
		this.firstNames = firstNames;
		return this;
	}

	/** A company card: EF 0520 holds the company's name and address instead of the driver. */
	public CardDescription company(String name, String address) {
		this.cardType = COMPANY_CARD;
		return holder(name, address);
	}

	public CardDescription birthDate(String date) {
		this.birthDate = date;
		return this;
	}

	/** Numeric nation code of the regulation (13 = D, 15 = E, 17 = F, ...). */
	public CardDescription nation(int nation) {
		this.nation = nation;
		return this;
	}

	public CardDescription authority(String name) {
		this.authority = name;
		return this;
	}

	public CardDescription issued(String date) {
		this.issued = seconds(date);
		return this;
	}

	public CardDescription expires(String date) {
		this.expires = seconds(date);
		return this;
	}

	/** EF 050E's initial value; the issue date unless set. */
	public CardDescription lastDownload(String date) {
		this.lastDownload = Long.valueOf(seconds(date));
		return this;
	}

	/** Adds the second-generation application (FF 53 4D 52 44 54) beside the first one. */
	public CardDescription secondGeneration(boolean on) {
		this.secondGeneration = on;
		return this;
	}

	/** Length of a second-generation signature: 64 (default), 96 or 128. */
	public CardDescription signatureLength(int length) {
		this.signatureLength = length;
		return this;
	}

	/** Key of the authentication; TachoCard.defaultKey(card number) unless set. */
	public CardDescription authKey(byte[] key) {
		this.authKey = key.clone();
		return this;
	}

	/**
	 * One day of activities, oldest day first: date, distance in km, then pairs of (minute of the
	 * day when the activity starts, activity).
	 */
	public CardDescription day(String date, int distanceKm, int... minuteActivityPairs) {
		long[] d = new long[2 + minuteActivityPairs.length];
		d[0] = seconds(date);
		d[1] = distanceKm;
		for (int i = 0; i < minuteActivityPairs.length; i++) {
			d[2 + i] = minuteActivityPairs[i];
		}
		days.add(d);
		return this;
	}

	/**
	 * Cuts or zero-pads one file of an application (generation 1 or 2) to another size, as cards
	 * with shorter files (e.g. smaller certificates) have; reads past its end get 6Cxx, 6700, 6B00.
	 */
	public CardDescription fileSize(int generation, int fid, int size) {
		sizes.add(new int[] { generation, fid, size });
		return this;
	}

	static long seconds(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException("date needs yyyy-MM-dd: " + date);
		}
	}
}
