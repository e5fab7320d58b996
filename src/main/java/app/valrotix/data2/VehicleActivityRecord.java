package app.valrotix.data2;

import app.valrotix.data.DualRecordBlockList;
import valrotix.data.Generation;

public class VehicleActivityRecord extends AbstractDataHandler {

	protected TimedRecord header;
	protected ExtendedRecord identity;
	protected NestedRecordList licence;
	protected NationNumericListEntry startTime;
	protected UsageEntryList activity;
	protected DualRecordBlockList extra;
	protected NationNumericList footer;
	

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		// Records the start offset before any field is read.
		onIndexChanged(offset);
		
		header = new TimedRecord();
		header.process(buffer, offset, generation);
		offset += header.getCount();
		
		identity = new ExtendedRecord();
		identity.process(buffer, offset, generation);
		offset += identity.getCount();
		
		licence = new NestedRecordList();
		licence.process(buffer, offset, generation);
		offset += licence.getCount();
		
		startTime = new NationNumericListEntry();
		startTime.process(buffer, offset, generation);
		offset += startTime.getCount();
		
		activity = new UsageEntryList(generation);
		activity.process(buffer, offset, generation);
		offset += activity.getCount();

		// The dual record list exists only in second generation. Elsewhere extra is null and
		// getTotalLength skips it.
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
		
		// Bytes after the footer go to processRemainder. getTotalLength also adds
		// getDelegate().getCount().
		processRemainder(buffer, offset, generation);
	}

	/**
	 * Sums what process read. Called before process it throws NullPointerException, since the
	 * fields are still null.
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
