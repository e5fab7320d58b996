/*
 * Stands for one byte in a layout, and process reads it at the given offset while getCount always
 * reports 1.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class ReservedSingleByte implements Processor {
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		DataUtils.bytesToInt(buf, o, 1);
	}
}
