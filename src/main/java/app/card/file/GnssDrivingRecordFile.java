/*
 * Decodes a GNSS driving record as a TimeReal date followed by a CompositeRecord; getCount sums
 * both after process has run.
 */
package app.card.file;

import app.valrotix.data.CompositeRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class GnssDrivingRecordFile implements Processor {

    protected TimeReal date;
    protected CompositeRecord gnssRecord;

    @Override
    public int getCount() {
        return date.getCount() + gnssRecord.getCount();
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        // Requires at least 18 bytes from startOffset before either part is read, so short input
        // fails with this message rather than partway through.
        if (data.length - startOffset < 18) {
            throw new IllegalArgumentException("GNSSContinuousDrivingRecord length must be 18");
        }

        date = new TimeReal();
        date.process(data, startOffset,  g);
        startOffset += date.getCount();

        gnssRecord = new CompositeRecord();
        gnssRecord.process(data, startOffset, g);
        startOffset += gnssRecord.getCount();
    }

}
