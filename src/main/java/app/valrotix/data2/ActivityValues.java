/*
 * Parses a start time followed by 60 one-byte values, each read with DataUtils.bytesToInt into an
 * int.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Clase para un registro ActivityValues 
 */
public class ActivityValues implements Processor {

	protected TimeReal startTime;
	protected int[] values;
	
	@Override
    public int getCount() {
        // The size depends on startTime, so getCount can only be called after process has created
        // it.
        return startTime.getCount() + 60;
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		startTime = new TimeReal();
		startTime.process(buffer, offset, generation);
		offset += startTime.getCount();
		this.values = new int[60];
		for (int i = 0; i < 60; i++) {
			this.values[i] = DataUtils.bytesToInt(buffer, offset, 1);
			offset++;
		}
	}
}
