/*
 * Decodes a vehicle record as a TimeRange of two 35-byte fields, a 4-byte RecordHeader and a
 * 2-byte ShortRecord, read back to back. getCount sums the three and needs process to have run
 * first.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardVehicleRecord implements Processor {

    protected TimeRange identity;
    protected RecordHeader vehicleInfo; // 2 + 1 + 1b
    protected ShortRecord padding;      // 2b

    @Override
    public int getCount() {
        return identity.getCount() + vehicleInfo.getCount() + padding.getCount();
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {

        this.identity = new TimeRange();
        this.identity.process(data, startOffset, g);
        startOffset += this.identity.getCount();

        // 4b (2+1+1b)
        this.vehicleInfo = new RecordHeader();
        this.vehicleInfo.process(data, startOffset, g);
        startOffset += this.vehicleInfo.getCount();

        // 2b
        this.padding = new ShortRecord();
        this.padding.process(data, startOffset, g);
    }

    public TimeRange getIdentity() {
        return identity;
    }

    /**
     * Prints as identity - vehicleInfo (padding), each part through its own toString.
     */
    @Override
    public String toString() {
        return identity + " - " + vehicleInfo + " (" + padding + ")";
    }
}
