/*
 * Reads a start TimeReal and an end TimeReal, four bytes each, after the sized-record prefix.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;

/**
 * Clase para un registro con dos tiempos, comienzo y final
 */
public class TwoTimeBlock extends AbstractSizedRecord {


	protected TimeReal startTime;
	protected TimeReal endTime;
	
	
    public TimeReal getEndTime() {
		return endTime;
	}

	public TimeReal getStartTime() {
		return startTime;
	}

	@Override
	public int getCount() {
		if (header == null) {
			// With no header, the record is the two times: 4 + 4 = 8 bytes.
			return startTime.getCount() + endTime.getCount();
		} else {
			return super.getCount() + body.getValue() * recordCount;
		}
	}

	@Override
    public void process(byte[] buffer, int offset, Generation generation) {
    	super.process(buffer, offset, generation);
    	offset += super.getCount();
    	// A second-generation record with recordCount zero has no time bytes, so both times stay
    	// empty with null timestamps and nothing is read.
    	if (Generation.SECOND.equals(generation) && recordCount == 0) {
    		startTime = new TimeReal();
    		endTime = new TimeReal();
    	} else {
			startTime = new TimeReal();
			startTime.process(buffer, offset, generation);
			offset += startTime.getCount();

			endTime = new TimeReal();
			endTime.process(buffer, offset, generation);
    	}
	}
}
