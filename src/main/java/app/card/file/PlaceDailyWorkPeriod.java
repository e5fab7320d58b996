/*
 * Reads a TimeReal followed by a SummaryRecord after checking that 19 bytes remain, and reports
 * the sum of their counts as its size. Callers must use parseRecord, because process always
 * throws.
 */
package app.card.file;

import app.valrotix.data2.SummaryRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class PlaceDailyWorkPeriod implements Processor {

    protected TimeReal date;

    protected SummaryRecord usage;


    @Override
    public int getCount() {
        // Throws NullPointerException if called before parseRecord, because both parts are created
        // there.
        return date.getCount() + usage.getCount();
    }

    public void parseRecord(byte[] bytes, int offset, int maxOffset, Generation generation) {
        if (bytes.length - offset < 19) {
            throw new IllegalArgumentException("CardPlaceDailyWorkPeriod length must be 19");
        }
        date = new TimeReal();
        date.process(bytes, offset, generation);
        offset += date.getCount();
        usage = new SummaryRecord();
        usage.process(bytes, offset, generation);
        offset += usage.getCount();
    }


    /**
     * Always throws, because this signature has no end bound.
     */
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("CardCurrentUsage: maxOffset needed");
    }

}
