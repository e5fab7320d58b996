/*
 * Decodes two consecutive 35-byte fields as a range; getCount sums both and needs process to have
 * run first. toString joins them as "first, second".
 */
package app.card.file;

import app.valrotix.data2.ThirtyFiveByteField;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class TimeRange implements Processor {

    protected ThirtyFiveByteField first;
    protected ThirtyFiveByteField second;

    @Override
    public int getCount() {
        return first.getCount() + second.getCount();
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        // Both parts use the caller's generation, and the second starts where the first's count
        // ends.
        this.first = new ThirtyFiveByteField();
        this.first.process(data, startOffset, g);
        startOffset += this.first.getCount();

        this.second = new ThirtyFiveByteField();
        this.second.process(data, startOffset, g);
    }

    public ThirtyFiveByteField getSecond() {
        return second;
    }

    public ThirtyFiveByteField getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return first + ", " + second;
    }
}
