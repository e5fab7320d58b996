/*
 * Parses a four-byte field followed by a time value; getCount adds their lengths, so it is valid
 * only after process has created both parts.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class CounterEntry implements Processor {

    protected FourByteField counter;

    protected TimeReal checksum;

    @Override
    public int getCount() {
        return counter.getCount() + checksum.getCount();
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        counter = new FourByteField();
        counter.process(bytes, offset, generation);
        offset += counter.getCount();
        checksum = new TimeReal();
        checksum.process(bytes, offset, generation);
        offset += checksum.getCount();
    }

}
