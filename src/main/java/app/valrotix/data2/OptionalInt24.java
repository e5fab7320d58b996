/*
 * Reads a 3-byte big-endian unsigned value and reports it as absent (null) when all 24 bits are
 * set.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class OptionalInt24 implements Processor {

	protected Integer value;

	@Override
	public int getCount() {
		return 3;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public void process(byte[] data, int offset, Generation g) {
		// Bytes 01 02 03 give 0x010203, which is 66051.
		setValue(new Integer(DataUtils.bytesToInt(data, offset, 3)));
		// all bits set marks an absent value
		if (value.intValue() == 0xFFFFFF) {
			value = null;
		}
	}

	public Integer getOptionalValue() {
		return value;
	}


	@Override
	public String toString() {
		// An absent value prints as an empty string.
		return getOptionalValue() == null ? "" : value.toString();
	}

}
