/*
 * Parses a sized record that holds two time values and a one-byte trailer after the inherited
 * header.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import app.valrotix.data.AbstractSizedRecord;

public class DataBlock extends AbstractSizedRecord {

    protected TimeReal first;

    protected TimeReal second;

    protected OneByteField trailer;

    @Override
    public int getCount() {
        if (header == null) {
            return first.getCount() + second.getCount() + trailer.size();
        }
        return super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        super.process(bytes, offset, generation);
        // Field parsing starts right after the inherited header.
        offset += super.getCount();
        // For a second-generation header with no records, the time values are created but not
        // read, and the trailer is filled from a single zero byte instead of the input.
        if (Generation.SECOND.equals(generation) && recordCount == 0) {
            first = new TimeReal();
            second = new TimeReal();
            trailer = new OneByteField();
            trailer.read(new byte[] {
                0
            }, 0);
            return;
        }
        first = new TimeReal();
        first.process(bytes, offset, generation);
        offset += first.getCount();
        second = new TimeReal();
        second.process(bytes, offset, generation);
        offset += second.getCount();
        trailer = new OneByteField();
        trailer.read(bytes, offset);
        offset += trailer.size();
    }

}
