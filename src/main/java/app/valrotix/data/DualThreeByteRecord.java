/*
 * Always reports a size of 6, which is two 3-byte integer values read one after the other at the
 * given offset.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Two consecutive 3-byte integer values
 */
public class DualThreeByteRecord implements Processor {
	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		DataUtils.bytesToInt(buf,o,3);
		o+=3;
		DataUtils.bytesToInt(buf,o,3);
		o+=3;
	}
}
