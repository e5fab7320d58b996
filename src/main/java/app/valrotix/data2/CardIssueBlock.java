/*
 * Reads a ControlType, a start TimeReal, a DriverInfoBlock and then two more TimeReal values, each
 * starting where the previous field's getCount ends.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardIssueBlock implements Processor {

	protected ControlType controlType;
	protected TimeReal startTime;
	protected DriverInfoBlock activityRecord;
	protected TimeReal endTime;
	protected TimeReal extraTime;
	
	@Override
    public int getCount() {
        // Sums the five parts, so it can only be called after process has created them; the result
        // is the number of bytes consumed.
        return controlType.getCount() + startTime.getCount()
        + activityRecord.getCount() + endTime.getCount()
        + extraTime.getCount();
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		controlType = new ControlType();
		controlType.process(buffer, offset, generation);
		offset += controlType.getCount();
		
		startTime = new TimeReal();
		startTime.process(buffer, offset, generation);
		offset += startTime.getCount();
		
		activityRecord = new DriverInfoBlock();
		activityRecord.process(buffer, offset, generation);
		offset += activityRecord.getCount();
		
		endTime = new TimeReal();
		endTime.process(buffer, offset, generation);
		offset += endTime.getCount();
		
		extraTime = new TimeReal();
		// The last field needs no offset update because nothing follows it.
		extraTime.process(buffer, offset, generation);
	}
}
