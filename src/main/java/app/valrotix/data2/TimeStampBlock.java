/*
 * Parses a four-byte TimeReal followed by a one-byte PeriodType; getCount sums them, giving 5
 * bytes.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * Clase para un registro con marca de tiempo (timestamp) y período correspondiente
 */
public class TimeStampBlock implements Processor {
	
	protected TimeReal timeBlock;
	protected PeriodType periodBlock;
	
	@Override
    public int getCount() {
		// Must follow process, which creates both fields.
		return timeBlock.getCount() + periodBlock.getCount();
	}

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		timeBlock = new TimeReal();
		timeBlock.process(buffer, offset, generation);
		offset += timeBlock.getCount();
		
		periodBlock = new PeriodType();
		// Starts right after the time, at offset plus 4.
		periodBlock.process(buffer, offset, generation);
	}
	
	public TimeReal getTimeBlock() {
		return timeBlock;
	}
}
