/*
 * Parses a DriverInfoBlock and reads the single byte that follows it. getCount adds 1 for that
 * byte, so the size is the block's count plus one.
 */
package app.valrotix.data;

import app.valrotix.data2.DriverInfoBlock;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * DriverInfoBlock followed by a single byte
 * */
public class RecordWithFlag implements Processor {

	protected DriverInfoBlock firstPart;

	@Override
	public int getCount() {
		return firstPart.getCount()+1;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		firstPart = new DriverInfoBlock();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		DataUtils.bytesToInt(buf, o, 1);
	}
}
