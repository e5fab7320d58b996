/*
 * Reads a CountryCode, two TimeReal values and a SummaryRecord one after another; getCount adds up
 * their counts, so it only works after process.
 */
package app.card.file;

import app.valrotix.data2.CountryCode;
import app.valrotix.data2.SummaryRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class EventRecord implements Processor {

    protected CountryCode recordHeader;

    protected TimeReal startTime;

    protected TimeReal activityRecord;

    protected SummaryRecord vehicleInfo;


    @Override
    public int getCount() {
        return recordHeader.getCount() + startTime.getCount() + activityRecord.getCount()
                + vehicleInfo.getCount();
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // At least 24 bytes must remain after offset; the parts are then read in order from there.
        if (bytes.length - offset < 24) {
            throw new IllegalArgumentException("CardEventRecord length must be " + 24);
        }
        recordHeader = new CountryCode();
        recordHeader.process(bytes, offset, generation);
        offset += recordHeader.getCount();
        startTime = new TimeReal();
        startTime.process(bytes, offset, generation);
        offset += startTime.getCount();
        activityRecord = new TimeReal();
        activityRecord.process(bytes, offset, generation);
        offset += activityRecord.getCount();
        vehicleInfo = new SummaryRecord();
        vehicleInfo.process(bytes, offset, generation);
    }


	/**
	 * EventData checks this value's calendar to decide whether to keep the record.
	 */
	public TimeReal getActivityRecord() {
		return activityRecord;
	}

}
