package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * container for sized integer value fields
 */
public class SizedIntValue implements Processor {

	protected int value;
	protected int length;


	/**
	 * @param len - field length in bytes
	 */
	public SizedIntValue(int len) {
		// Width is fixed here; process reads exactly this many bytes.
		this.length = len;
	}

	@Override
	public int getCount() {
		return this.length;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		this.value = DataUtils.bytesToInt(buf, o, this.length);
	}

	public int getValue() {
		// Stays 0 until process has run.
		return this.value;
	}
}
