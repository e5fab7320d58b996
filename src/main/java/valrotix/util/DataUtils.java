package valrotix.util;

import app.card.file.ActivityBlock;
import app.card.file.RecordSet;
import app.valrotix.data2.DriverCardFile;
import app.valrotix.data2.TwoByteValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * general utility functions
 */
public final class DataUtils {

	/**
	 * @param b byte to convert
	 * @return unsigned int value of byte
	 */
	public static int toUnsignedInt(byte b) {
		// Masking drops sign extension, so (byte) 0xFF gives 255.
		return (b) & 0xFF;
	}

	/**
	 * @param b   input data
	 * @param len size of usable data, starting from start of array
	 * @return unsigned int value of byte array
	 */
	public static int toUnsignedInt(byte[] b, int len) {
		// Reads the first len bytes big-endian; len above 4 overflows int.
		return bytesToInt(b, 0, len);
	}

	/**
	 * @param data date/time
	 * @return yyyyMMdd
	 */
	public static Object formatDateTime(Calendar data) {
		if (null == data) {
			return null;
		}
		int year = data.get(Calendar.YEAR);
		int month = data.get(Calendar.MONTH);
		int day = data.get(Calendar.DAY_OF_MONTH);
		StringBuilder res = new StringBuilder();

		res.append(padLeft(year, 4));
		// Calendar.MONTH counts from 0, so January is 0 and prints as 01.
		res.append(padLeft(month + 1, 2));
		res.append(padLeft(day, 2));
		return res.toString();
	}

	/**
	 * Pads a number on the left with zeros
	 *
	 * @param value value
	 * @param width minimum length
	 * @return padded number
	 */
	public static String padLeft(int value, int width) {
		String val;

		val = value + "";
		// Longer values are never truncated, e.g. 12345 with width 4 stays "12345".
		while (val.length() < width) {
			val = "0" + val;
		}
		return val;
	}

	/**
	 * pad right with the pad string up to len, or truncate to len
	 *
	 * @param paddedName string to pad
	 * @param len        desired length
	 * @param pad        padding char
	 * @return string padded to length.
	 */
	public static String padRight(String paddedName, int len, String pad) {
		String result;

		// Longer input is cut to len. pad is appended once per missing position, e.g. "ab", 4, "-"
		// gives "ab--".
		if (paddedName.length() > len) {
			result = paddedName.substring(0, len);
		} else {
			StringBuffer sb = new StringBuffer(paddedName);
			for (int i = paddedName.length(); i < len; i++) {
				sb.append(pad);
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * @param bs byte array
	 * @return converted string of bytes to hex
	 */
	public static String toHexString(byte[] bs) {
		if (null == bs) {
			return "";
		}
		return toHexString(bs, 0, bs.length);
	}

	/**
	 * @param bs    byte array
	 * @param start start offset
	 * @param end   end offset
	 * @return converted string of selected bytes to hex
	 */
	public static String toHexString(byte[] bs, int start, int end) {
		if (null == bs) {
			return "";
		}
		StringBuffer sb = new StringBuffer(bs.length * 2);
		// end is exclusive, e.g. {0x1F, 0xA0} from 0 to 2 gives "1FA0".
		for (int i = start; i < end; i++) {
			sb.append("0123456789ABCDEF".charAt((bs[i] & 0xF0) >> 4));
			sb.append("0123456789ABCDEF".charAt(bs[i] & 0xF));
		}
		return sb.toString();
	}

	/**
	 * @param card RecordSet
	 * @return date
	 */
	public static Calendar getDateFromField(final RecordSet card) {

		// Any missing link in the latest E0 record chain yields null instead of throwing.
		if (card.getDriverActivity() == null || (card.getDriverActivity().getLatest()).getRecord() == null || (card.getDriverActivity().getLatest()).getRecord().getRecords() == null
				|| (card.getDriverActivity().getLatest()).getRecord().getRecords().isEmpty()) {
			return null;
		}

		ActivityBlock activityBlock = (card.getDriverActivity().getLatest()).getRecord().getRecords().get(0);

		if (activityBlock.getHeader() == null) {
			return null;
		}

		Calendar calDay = activityBlock.getHeader().getCalendar();


		if (calDay != null && activityBlock.getBlocks() != null && !activityBlock.getBlocks().isEmpty()) {
			// add the minutes of the last entry of the day
			TwoByteValue timeRecord = activityBlock.getBlocks().get(activityBlock.getBlocks().size() - 1);
			// Adds the last block's value as minutes, e.g. 90 adds one hour thirty.
			calDay.add(Calendar.MINUTE, timeRecord.getValue());
		}
		return calDay;
	}

	/**
	 * attempt to parse date from the card raw file name
	 *
	 * @param cardRaw card raw name
	 * @return one or null of a date/time
	 */
	public static Calendar parseFileDate(String cardRaw) {
		// .TGD names carry yyyyMMdd_HHmm just before the extension,
		// DDD names carry it starting at offset 2

		if (null == cardRaw) {
			return null;
		}

		int lastSlash = cardRaw.lastIndexOf("/");
		if (lastSlash >= 0) {
			// Both / and \ separators are stripped, so either path style reduces to the file name.
			cardRaw = cardRaw.substring(lastSlash + 1);
		}
		lastSlash = cardRaw.lastIndexOf("\\");
		if (lastSlash >= 0) {
			cardRaw = cardRaw.substring(lastSlash + 1);
		}
		Date fileTS = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm");
		// Parsed in GMT, so the digits in the name are read as UTC, not local time.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		int idx = cardRaw.length();
		String valAt = null;

		try {
			if (cardRaw.endsWith(".TGD")) {
				// The 13 characters of yyyyMMdd_HHmm end right before the 4-character ".TGD".
				valAt = cardRaw.substring(idx - 13 - 4, idx - 4);
			} else if (cardRaw.endsWith("DDD")) {
				valAt = cardRaw.substring(2, 15);
			}
			// Another suffix leaves valAt null and a short name breaks substring; both are caught
			// below and give null.
			fileTS = format.parse(valAt);
		} catch (Exception e) {
			fileTS = null;
		}
		if (fileTS == null) {
			return null;
		}
		Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		utcCal.setTime(fileTS);
		return utcCal;
	}

	/**
	 * attempt to resolve date/time from raw card file in different ways
	 *
	 * @param card card object
	 * @return resolved date/time
	 */
	public static Calendar resolveDate(String newName, RecordSet card) {
		Calendar latest = null;
		if (card.getRawRecord() != null
				&& card.getRawRecord().getLatest().getRecord() != null) {
			latest = card.getRawRecord().getLatest().getRecord()
					.getCalendar();
			if (latest != null && latest.get(Calendar.YEAR) >= 2100) {
				latest = null;
			}
		}
		// Picks the newest of the A0 record date, the file-name date and the last activity time,
		// ignoring nulls.
		latest = latestOf(new Calendar[] { latest, DataUtils.parseFileDate(newName), getDateFromField(card) });
		// Falls back to the current time in GMT when no source gives a date.
		return latest == null ? Calendar.getInstance(TimeZone.getTimeZone("GMT")) : latest;
	}


	/**
	 * @param card card object
	 * @return date/time of the activity header of the card
	 */
	public static Calendar resolveDateFromRecord(String newName, DriverCardFile card) {
		// A null card, activity or header throws; there is no fallback here.
		return card.getActivity().getCurrentTime().getCalendar();
	}

	/**
	 * @param data array of dates
	 * @return the latest date of all dates in the array or null
	 */
	private static Calendar latestOf(Calendar[] data) {
		// return the latest of the data array
		Vector<Calendar> dates = new Vector<Calendar>();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				dates.add(data[i]);
			}
		}
		// Calendar orders by instant, so the last element is the latest.
		Collections.sort(dates);
		return dates.size() > 0 ? dates.lastElement() : null;
	}


	/**
	 * @param i value
	 * @return byte array representation
	 */
	public static byte[] toBytes4(int i) {
		return toBytes(i, 4);
	}

	/**
	 * compute checksum as the sum of the unsigned bytes modulo 256
	 *
	 * @param data data bytes to checksum
	 * @param len  number of bytes
	 * @return checksum
	 */
	public static byte checksum(byte[] data, int len) {
		int rem = 0;
		for (int i = 0; i < len; i++) {
			// Sum of unsigned bytes with only the low 8 bits kept, e.g. 0xFF + 0x02 = 257 gives
			// 0x01.
			rem += toUnsignedInt2(data[i]);
		}
		return (byte) (rem % 256);
	}

	/**
	 * @param data array data
	 * @return unsigned int value of the whole array
	 */
	public static int length(byte[] data) {
		// Whole array read big-endian, e.g. {0x01, 0x00} gives 256. More than 4 bytes overflow
		// int.
		return toUnsignedInt(data, data.length);
	}

	/**
	 * @param data  array of data
	 * @param start start at location
	 * @param len   length of available data
	 * @return int value for byte array
	 */
	public static int bytesToInt(byte[] data, int start, int len) {
		int[] d = new int[len];
		for (int i = 0; i < len; i++) {
			// Adding 256 makes negative bytes unsigned, e.g. -1 becomes 255.
			d[i] = data[start + i] < 0 ? data[start + i] + 256 : data[start + i];
		}
		int ret = 0;
		for (int i = 0; i < len; i++) {
			// Big-endian, e.g. {0x01, 0x02, 0x03} gives 0x010203 = 66051.
			ret = 0x100 * ret + d[i];
		}
		return ret;
	}

	/**
	 * convert byte to hex text
	 * @param raw raw value
	 * @return string hex value of byte
	 */
	public static String toHexByte(byte raw) {
		StringBuffer sb = new StringBuffer(2);
		sb.append("0123456789ABCDEF".charAt((raw & 0xF0) >> 4));
		sb.append("0123456789ABCDEF".charAt(raw & 0xF));
		return sb.toString();
	}

	/**
	 * @param time date/time
	 * @return yyyyMMdd_HHmm
	 */
	public static String formatDateTimeMinutes(Calendar time) {
		if (null == time) {
			return null;
		}
		int year = time.get(Calendar.YEAR);
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int min = time.get(Calendar.MINUTE);
		StringBuilder res = new StringBuilder();

		res.append(padLeft(year, 4));
		res.append(padLeft(month + 1, 2));
		res.append(padLeft(day, 2));
		res.append("_");
		res.append(padLeft(hour, 2));
		res.append(padLeft(min, 2));
		return res.toString();
	}

	/**
	 * @param i value
	 * @return byte array representation
	 */
	public static byte[] toBytes2(int i) {
		// Values below 256 get a leading zero byte. Larger ones split high byte first, e.g. 0x1234
		// gives {0x12, 0x34}.
		if (i < 0x100) {
			return new byte[] { 0, (byte) i };
		} else {
			byte b = (byte) (i % 0x100);
			byte a = (byte) (i / 0x100);
			return new byte[] { a, b };
		}
	}

	/**
	 * @param val   value integer
	 * @param bytes number of bytes to convert
	 * @return byte array representation
	 */
	public static byte[] toBytes(int val, int bytes) {
		byte[] data = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			// Most significant byte first, and bits beyond bytes*8 are dropped, e.g.
			// toBytes(0x123456, 2) gives {0x34, 0x56}.
			data[i] = (byte) (val >> (bytes - i - 1) * 8);
		}
		return data;
	}


	/**
	 * @param a byte to convert
	 * @return unsigned int value of byte
	 */
	public static int toUnsignedInt2(byte a) {
		if (a < 0) {
			// Same result as toUnsignedInt(byte).
			return 256 + a;
		} else {
			return a;
		}
	}


	/**
	 * Convert a byte[] of length n into an long.
	 *
	 * @param bytes  byte array containing value
	 * @param offset skip this many bytes before starting
	 * @param len    number of bytes to interpret
	 * @return the long value
	 */
	public static long bytesToLong(byte[] bytes, int offset, int len) {
		long data = 0;

		for (int i = 0; i < len; i += 1) {
			int b = bytes[i + offset];
			if (b < 0) {
				b = 256 + b;
			}

			// Big-endian; up to 7 bytes always stay non-negative, while 8 bytes with the top bit
			// set go negative.
			data = data * 256 + b;
		}
		return data;
	}

	/**
	 * strip a trailing 0x90 0x00 status word from data
	 *
	 * @param data data to strip padding bytes if needed
	 * @return stripped bytes
	 */
	public static byte[] stripPadding(byte[] data) {
		// Needs more than two bytes, so a bare 0x90 0x00 is returned unchanged.
		if (data.length > 2 && data[data.length - 2] == (byte) 0x90 && data[data.length - 1] == (byte) 0) {
			// The third argument is a length, not an end index.
			return copyOfRange(data, 0, data.length - 2);
		}
		return data;
	}

	/**
	 * copies len bytes starting at start
	 * @param src source byte array
	 * @param start start of copied data
	 * @param len number of bytes to copy
	 * @return copied data
	 */
	public static byte[] copyOfRange(byte[] src, int start, int len) {
		byte[] dest = new byte[len];
		// Throws IndexOutOfBoundsException if start + len runs past src.
		System.arraycopy(src, start, dest, 0, len);
		return dest;
	}

}
