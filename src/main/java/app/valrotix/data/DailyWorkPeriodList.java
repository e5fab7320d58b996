package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

import java.util.Vector;

/**
 * Cyclic list of daily records; parsing needs the end offset of the data.
 */
public class DailyWorkPeriodList implements Processor {

	protected int entryCount;
	protected Vector entries;

	@Override
	public int getCount() {
		int sum = 2;
		for (int i = 0; i < entries.size(); i++) {
			sum += ((DailyRecord)entries.elementAt(i)).getCount();
		}
		return sum;
	}

	/**
	 * Needs at least 13 bytes from o; maxOffset marks the end of the cyclic data and must not
	 * exceed buf.length.
	 */
	public void parseEntries(byte[] buf, int o, int maxOffset, Generation g) {
		int len = buf.length-o;
		if(len<13) throw new IllegalArgumentException("CardPlaceDailyWorkPeriod length must be 112 at least");

		entryCount = DataUtils.bytesToInt(buf,o,2);
		o+=2;
		// TODO AGREGAR verificacion de que maxOffset es mayor ?
		int maxEntries = (maxOffset - o) / 11; 
		entries = new Vector(maxEntries);
		// read backwards from the newest entry to the start of the data
		int newestOffset = o + entryCount*11;
		// Pointer must leave a full 11-byte entry before maxOffset, e.g. data start 2 and
		// maxOffset 57 allow entryCount 0 to 4.
		if (maxOffset > buf.length || newestOffset + 11 > maxOffset) {
			throw new IllegalArgumentException("CardPlaceDailyWorkPeriod: entry pointer " + entryCount + " out of range");
		}
		int start        = o;
		int pos          = newestOffset;
		// Entries are added newest first, walking down to the first slot.
		while(pos>=start)
		{
			final DailyRecord record = new DailyRecord();
			record.process(buf, pos, g);
			pos -= record.getCount();
			entries.addElement(record);
		}
		// then backwards from the end of the data down to just after the newest entry
		int tailPos   = maxOffset - 11;
		// Starts after the newest entry so it is not added twice.
		int tailStart = newestOffset + 11;
		while(tailPos>=tailStart)
		{
			final DailyRecord record = new DailyRecord();
			record.process(buf, tailPos, g);
			tailPos -= record.getCount();
			entries.addElement(record);
		}
	}

	@Deprecated
	@Override
	public void process(byte[] buf, int o, Generation g) {
		// Always throws; callers must use parseEntries with an end offset.
		throw new IllegalArgumentException("CardVehicleUnitsUsed: maxOffset needed");
	}

	public Vector getEntries() {
		return this.entries;
	}

}
