/*
 * Reads the specific-conditions file after checking its 2-byte identifier and taking the data
 * length from the two bytes at startOffset + 3. First-generation data is a fixed run of
 * TimeStampBlocks; later generations are parsed by CountedRecordList itself.
 */
package app.card.file;

import app.valrotix.data.CountedRecordList;
import app.valrotix.data2.TimeStampBlock;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * EF Specific Conditions
 */
public class SpecificConditionsFile extends EFBaseRecord {

    protected CountedRecordList specificConditions;

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        if (DataUtils.bytesToInt(bytes, startOffset, 2) != 0x0522) {
            throw new IllegalArgumentException("EFSpecificConditions: invalid identificator");
        }
        int dataLength = DataUtils.bytesToInt(bytes, startOffset + 3, 2);
        int dataStartOffset = startOffset + 5;
        onIndexChanged(dataStartOffset);
        setDataLength(dataLength);

        this.specificConditions = new CountedRecordList();
        int offset = dataStartOffset;
        // Reads exactly 56 blocks whatever the declared length, and keeps only those with a
        // non-null date, so there can be fewer than 56 entries.
        if (Generation.FIRST.equals(g)) {
            for (int i = 0; i < 56; i++) {
                TimeStampBlock timestamp = new TimeStampBlock();
                timestamp.process(bytes, offset, g);
                offset += timestamp.getCount();
                if (timestamp.getTimeBlock().getDate() != null) {
                    this.specificConditions.getEntries().add(timestamp);
                }
            }
        } else {
            this.specificConditions.process(bytes, offset, g);
        }
    }

    /**
     * GenerationalFileSlot compares these entry counts when both generations are present.
     */
    public CountedRecordList getSpecificConditions() {
        return specificConditions;
    }
}
