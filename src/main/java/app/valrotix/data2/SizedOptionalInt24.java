/*
 * Wraps an OptionalInt24. For Generation.SECOND only, the inherited sized header is parsed first
 * and the value is read after it; other generations read the value at the given position. getCount
 * uses the header formula when a header exists, and toString delegates to the value.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;

public class SizedOptionalInt24 extends AbstractSizedRecord {
    protected OptionalInt24 optionalInt24;

    @Override
    public int getCount() {
        return header == null ? optionalInt24.getCount() : super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        optionalInt24 = new OptionalInt24();

        if (Generation.SECOND.equals(generation)) {
            super.process(bytes, position, generation);
            i += super.getCount();
        }

        optionalInt24.process(bytes, position + i, generation);
    }



    @Override
    public String toString() {
        return optionalInt24.toString();
    }
}
