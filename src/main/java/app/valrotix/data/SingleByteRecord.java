/*
 * Reads one byte as an integer at the given offset, and its size is always 1, so parents advance
 * by a single byte.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Single-byte integer field
 */
public class SingleByteRecord implements Processor {
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		DataUtils.bytesToInt(buf,o,1);
	}

}
