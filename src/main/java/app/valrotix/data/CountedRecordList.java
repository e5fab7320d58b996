/*
 * Parses a counted run of TimeStampBlock entries, each starting where the previous ends, into a
 * list that getEntries returns.
 */
package app.valrotix.data;

import app.valrotix.data2.TimeStampBlock;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 1-byte counter followed by counter + 1 TimeStampBlock entries
 */
public class CountedRecordList implements Processor {

	protected int entryCount;
	protected List<TimeStampBlock> entries;

	public CountedRecordList() {
		this.entries = new ArrayList<TimeStampBlock>();
	}

	@Override
	public int getCount() {
		// Starts at 1 for the counter byte, and the inclusive loop sums counter + 1 entries, e.g.
		// three for a counter of 2.
		int sum = 1;
		for (int i = 0; i <= entryCount; i++) {
			sum += entries.get(i).getCount();
		}
		return sum;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		entryCount = DataUtils.bytesToInt(buf,o,1);
		o+=1;
		for (int i = 0; i <= entryCount; i++) {
			TimeStampBlock p = new TimeStampBlock();
			p.process(buf, o, g);
			o+=p.getCount();
			entries.add(p);
		}
	}


	public List<TimeStampBlock> getEntries() {
		return this.entries;
	}
}
