/*
 * Reads a CountryCode, two TimeReal values and a SummaryRecord one after another, with the same
 * layout as EventRecord but through parse and getSize instead of the Processor methods. getSize
 * works only after parse, because it reads the parsed parts.
 */
package app.card.file;

import app.valrotix.data2.CountryCode;
import app.valrotix.data2.SummaryRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;

public class FaultRecord {

	protected CountryCode header;

	protected TimeReal startTime;

	protected TimeReal activityRecord;

	protected SummaryRecord vehicleInfo;

	public FaultRecord() {
	}
	
		
	public int getSize() {
		return header.getCount() + startTime.getCount()	+ activityRecord.getCount() + vehicleInfo.getCount();
	}


	public void parse( byte[] bytes, int offset, Generation generation) {
		// At least 24 bytes must remain after offset before the parts are read.
		if (bytes.length - offset < 24) {
			throw new IllegalArgumentException(
					"CardEventRecord length must be " + 24);
		}
		header = new CountryCode();
		header.process(bytes, offset, generation);
		offset += header.getCount();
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
	 * FaultData checks this value's calendar to decide whether to keep the record.
	 */
	public TimeReal getActivityRecord() {
		return activityRecord;
	}
}
