/*
 * Header reader whose size is always 1, and parse reads the byte at the given offset.
 */
package app.valrotix.data;

import valrotix.util.DataUtils;

/**
 * 1-byte HEADER
 */
public class OneByteField {

	public int getSize() {
		return 1;
	}

	public void parse(byte buf[], int o) {
		DataUtils.bytesToInt(buf, o, 1);
	}

}
