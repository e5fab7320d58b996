/*
 * Parses a chain of sections, header, identity, licence, startTime, activity, an optional extra
 * list and footer, each starting where the previous getCount ended, then passes the remaining
 * bytes to processPayload. The extra DualRecordBlockList exists only for second generation and is
 * set to null otherwise, so getTotalLength adds it only when present.
 */
package app.valrotix.data2;

import app.valrotix.data.DualRecordBlockList;
import valrotix.data.Generation;

public class VehicleActivityRecord extends BaseTimedRecord {

	protected SizedTimeReal header;
	protected SizedOptionalInt24 identity;
	protected ListOfTimeRangeRecords licence;
	protected NationNumericListEntry startTime;
	protected UsageEntryList activity;
	protected DualRecordBlockList extra;
	protected NationNumericList footer;
	

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		// Passes the starting offset to onIndexChanged before the local offset is advanced.
		onIndexChanged(offset);
		
		header = new SizedTimeReal();
		header.process(buffer, offset, generation);
		offset += header.getCount();
		
		identity = new SizedOptionalInt24();
		identity.process(buffer, offset, generation);
		offset += identity.getCount();
		
		licence = new ListOfTimeRangeRecords();
		licence.process(buffer, offset, generation);
		offset += licence.getCount();
		
		startTime = new NationNumericListEntry();
		startTime.process(buffer, offset, generation);
		offset += startTime.getCount();
		
		// UsageEntryList takes the generation at construction as well as in process.
		activity = new UsageEntryList(generation);
		activity.process(buffer, offset, generation);
		offset += activity.getCount();

		if (Generation.SECOND.equals(generation)) {
			extra = new DualRecordBlockList();
			extra.process(buffer, offset, generation);
			offset += extra.getCount();
		} else {
			extra = null;
		}
		
		footer = new NationNumericList();
		footer.process(buffer, offset, generation);
		offset += footer.getCount();
		
		// Bytes after the footer go to processPayload. getTotalLength also adds
		// getDelegate().getCount().
		processPayload(buffer, offset, generation);
	}

	/**
	 * Valid only after process; it sums the sections plus the delegate's size, e.g. sections of
	 * 100 bytes and a delegate of 20 give 120.
	 */
	public int getTotalLength() {
		int result = header.getCount() + identity.getCount() + licence.getCount() +
			startTime.getCount() + activity.getCount() + footer.getCount() + getDelegate().getCount();
		if (extra != null) {
			result += extra.getCount();
		}
		return result;
	}
	
	@Override
	public String toString() {
		return super.toString() + "\n" + header.toString();
	}
}
