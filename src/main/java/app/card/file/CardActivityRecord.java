/*
 * Decodes an activity record laid out as 4 leading bytes, a 2-byte sequence number, a 1-byte
 * equipment type and one padding byte, in that order.
 */
package app.card.file;

import app.valrotix.data2.EquipmentType;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class CardActivityRecord implements Processor {

    protected RawBytesRecord sequenceNumber;
    protected EquipmentType timestamp;
    protected EmptyRecord padding;

    /**
     * Adds the 4 leading bytes and 1 timestamp byte as constants, so it needs process to have run
     * first; with the 2-byte sequence number the total is 8.
     */
    @Override
    public int getCount() {
        return sequenceNumber.getCount() + 4 + 1 + padding.getCount();
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        int reserved1 = DataUtils.bytesToInt(data, startOffset, 4);
        startOffset += 4;

        this.sequenceNumber = new RawBytesRecord(2); // 2b
        this.sequenceNumber.process(data, startOffset, g);
        startOffset += this.sequenceNumber.getCount();

        this.timestamp = new EquipmentType(); // 1b
        this.timestamp.process(data, startOffset, g);
        startOffset += this.timestamp.getCount();

        this.padding = new EmptyRecord();
        this.padding.process(data, startOffset, g);
    }
}
