/*
 * Reads two bytes as an int and keeps only the low 11 bits through the 0x07FF mask; for example, a
 * read value of 0x0FFF is stored as 0x07FF, which is 2047.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class TwoByteValue implements Processor {

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        this.value = 0x07FF & DataUtils.bytesToInt(bytes, position, 2);
    }
    protected int value;
    public int getValue() {
        return value;
    }
}
