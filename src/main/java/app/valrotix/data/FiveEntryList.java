/*
 * Parses five ElevenByteRecord entries back to back into a new list on each process call.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed table of five 11-byte entries (55 bytes)
 */
public class FiveEntryList implements Processor {

	protected List<ElevenByteRecord> items;


	@Override
	public int getCount() {
		// A constant, matching five records that each report 11.
		return 5 * 11;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		items = new ArrayList<ElevenByteRecord>();
		for (int i =0; i < 5; i++) {
			ElevenByteRecord p = new ElevenByteRecord();
			p.process(buf, o, g);
			o+=p.getCount();
			items.add(p);
		}
	}

}
