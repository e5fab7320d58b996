/*
 * Takes up one byte of the layout: process checks that a byte remains at offset and throws
 * IllegalArgumentException if not, and getCount always reports 1.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class ControlType implements Processor {

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void process(byte[] buffer, int offset, Generation pv) {
    	if (buffer.length - offset < 1) {
    		throw new IllegalArgumentException("ControlType length must be 1");
    	} else {
    		byte value = buffer[offset];
    	}
    }
}
