/*
 * Parses a sized record that holds a start time, a DriverInfoBlock and a ThirtyFiveByteField, in
 * that order, after a prefix that the base class handles. For a second-generation record whose
 * recordCount is zero, no payload is read and empty parts are created instead.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;

public class CardDataBlock extends AbstractSizedRecord {

	protected TimeReal startTime;
	protected DriverInfoBlock activityRecord;
	protected ThirtyFiveByteField extraRecord;

	public TimeReal getStartTime() {
		return startTime;
	}

	@Override
	public int getCount() {
		// With no header, the size is the sum of the three parts. Otherwise it is the prefix size
		// plus body value times recordCount, e.g. 4 + 40 * 2 = 84.
		if (header == null) {
			return startTime.getCount() + activityRecord.getCount()
					+ extraRecord.getCount();
		} else {
			return super.getCount() + body.getValue() * recordCount;
		}

	}

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
    	super.process(buffer, offset, generation);
        offset += super.getCount();
    	if (Generation.SECOND.equals(generation) && recordCount == 0) {
    		startTime = new TimeReal();
    		// Marks the empty time as having no value.
    		startTime.setTimestamp(null);
    		activityRecord = new DriverInfoBlock();
    		extraRecord = new ThirtyFiveByteField();
    	} else {
    		startTime = new TimeReal();
	        startTime.process(buffer, offset, generation);
	
	        offset += startTime.getCount();
	        activityRecord = new DriverInfoBlock();
	        activityRecord.process(buffer, offset, generation);
	
	        offset += activityRecord.getCount();
	        extraRecord = new ThirtyFiveByteField();
	        extraRecord.process(buffer, offset, generation);
    	}
    }
}
