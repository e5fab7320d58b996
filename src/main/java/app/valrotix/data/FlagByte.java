/*
 * Always one byte long, and process masks that byte with 0x01, so only its lowest bit forms the
 * flag.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * boolean-encoded single byte
 */
public class FlagByte implements Processor {

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		final int TRUE_MASK = 0x01;
		int flag = buf[o] & TRUE_MASK;
	}

}
