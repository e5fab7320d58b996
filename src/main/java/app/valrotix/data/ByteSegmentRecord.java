/*
 * Copies a fixed 10-byte span into two new arrays of 2 and then 8 bytes, so getCount reports 10
 * only after process has allocated them.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * Raw 2-byte segment followed by a raw 8-byte segment
 */
public class ByteSegmentRecord implements Processor {

	protected byte[] prefix;
	protected byte[] suffix;

	@Override
	public int getCount() {
		return prefix.length + suffix.length;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		prefix = new byte[2];
		System.arraycopy(buf,o,prefix,0,prefix.length);
		o+=prefix.length;
		suffix = new byte[8];
		System.arraycopy(buf,o,suffix,0,suffix.length);
		o+=suffix.length;
	}

}
