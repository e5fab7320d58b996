/*
 * Reads one byte as an event code with DataUtils.bytesToInt, and toString describes codes 0 to 7,
 * pairing begin and end entries; other values give UNKNOW.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class EventTimeType implements Processor {

	protected int eventType;

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		eventType = DataUtils.bytesToInt(buffer, offset, 1);
	}
	
	@Override
	public String toString() {
		// Even codes from 2 to 6 are begins and the next odd code is the matching end, e.g. 4 and
		// 5 for times assumed by VU.
		switch(eventType) {
			case 0: return "Card insertion time or time of entry";
			case 1: return "Card withdrawal time or time of entry";
			case 2: return "Begin, related time manually entered (start time)";
			case 3: return "End, related time manually entered (end of work period)";
			case 4: return "Begin, related time assumed by VU";
			case 5: return "End, related time assumed by VU";
			case 6: return "Begin, related time based on GNSS data";
			case 7: return "End, related time based on GNSS data";
			default: return "UNKNOW";
		}
	}
}
