package valrotix.util;

public class BcdEncoder {

	/**
	 * decode BCD data
	 * 
	 * @param data
	 *            data to decode
	 * @return decoded string
	 */
	public static String encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	/**
	 * decode a portion of BCD data
	 * 
	 * @param data
	 *            data to decode
	 * @param offset
	 *            start of data
	 * @param len
	 *            number of bytes to decode
	 * 
	 * @return decoded string
	 */
	public static String encode(byte[] data, int offset, int len) {
		// At most two digits per byte.
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append((char) (((data[i + offset] & 0xF0) >> 4) + '0'));
			// A low nibble of 0xA marks padding and is dropped, e.g. {0x12, 0x3A} gives "123".
			if (i == len || (data[i + offset] & 0xF) == 0xA) {
				continue; // skip padding nibble
			}
			sb.append((char) ((data[i + offset] & 0xF) + '0'));
		}
		return sb.toString();
	}

}
