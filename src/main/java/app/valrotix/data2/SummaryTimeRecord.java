/*
 * Parses a SummaryRecord followed by a TimeReal, and for Generation.SECOND one more field held as
 * a ReservedSingleByte. getCount adds that field only when it was created, so a second-generation
 * record is longer by its count.
 */
package app.valrotix.data2;

import app.valrotix.data.ReservedSingleByte;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class SummaryTimeRecord implements Processor {
    protected SummaryRecord summary;
    protected TimeReal time;

    protected ReservedSingleByte optionalExtra;
    /**
     * Requires process to have run; summary and time are null before it.
     */
    @Override
    public int getCount() {
        int count = (summary.getCount() +
                time.getCount()
                );
        if (optionalExtra != null) count += optionalExtra.getCount();
        return count;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        summary = new SummaryRecord();
        summary.process(bytes, position + i, generation);
        i += summary.getCount();

        time = new TimeReal();
        time.process(bytes, position + i, generation);
        i += time.getCount();

        if (Generation.SECOND.equals(generation)) {
            // the byte after the time field
            optionalExtra = new ReservedSingleByte();
            optionalExtra.process(bytes, position + i, generation);
            i += optionalExtra.getCount();
        }
    }

}
