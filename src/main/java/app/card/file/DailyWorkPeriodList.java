/*
 * Records are parsed by parseRecords, which takes the buffer's end offset; process always throws.
 * The 1-byte index picks the newest slot, and unlike CardEventList every slot is kept. getCount is
 * 1 plus the parsed records and needs parseRecords to have run first.
 */
package app.card.file;

import app.valrotix.data2.NationRegionRecord;
import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Cyclic buffer: a 1-byte index of the newest record, then fixed-size NationRegionRecords, returned
 * newest first.
 */
public class DailyWorkPeriodList implements Processor {

    protected int recordIndex; // 1b
    protected List<NationRegionRecord> periods;

    @Override
    public int getCount() {
        int len = 1;
        for (int i = 0; i < periods.size(); i++) {
            len += periods.get(i).getCount();
        }
        return len;
    }

    public void parseRecords(byte[] bytes, int startOffset, int endOffset, Generation g) {
        int recordSize = NationRegionRecord.sizeForGeneration(g);
        // Checks the whole array, not endOffset, for room for the index plus one record.
        if (bytes.length - startOffset < recordSize + 1) {
            throw new IllegalArgumentException("CardPlaceDailyWorkPeriod length must be " + recordSize + "" +
                    "1 at least");
        }

        int offset = startOffset;
        this.recordIndex = DataUtils.bytesToInt(bytes, offset, 1);
        offset++;

        this.periods = new ArrayList<NationRegionRecord>((endOffset - offset) / recordSize);

        // from the record at recordIndex back to the start of the buffer
        int maxOffsetA = offset + recordIndex * recordSize;
        if (recordIndex > 0 && maxOffsetA > endOffset - recordSize) {
            throw new IllegalArgumentException("CardPlaceDailyWorkPeriod: record index " + recordIndex
                    + " out of range");
        }
        // For example, with record size 10, startOffset 0, endOffset 41 (four slots) and index 2,
        // maxOffsetA is 21. The first loop reads 21, 11 and 1, the second reads 31, giving slots
        // 2, 1, 0, 3.
        int offsetA = maxOffsetA;
        while (offsetA >= offset) {
            NationRegionRecord entry = new NationRegionRecord();
            entry.process(bytes, offsetA, g);
            // Steps by the entry's own count, which must equal sizeForGeneration(g) for both loops
            // to land on slot boundaries.
            offsetA -= entry.getCount();
            periods.add(entry);
        }

        // then from the end of the buffer back to the record after recordIndex
        int offsetB = endOffset - recordSize;
        while (offsetB >= maxOffsetA + recordSize) {
            NationRegionRecord entry = new NationRegionRecord();
            entry.process(bytes, offsetB, g);
            offsetB -= entry.getCount();
            periods.add(entry);
        }
    }

    @Override
    @Deprecated
    public void process(byte[] bytes, int startOffset, Generation g) {
        throw new IllegalArgumentException("CardPlaceDailyWorkPeriod: maxOffset needed");
    }

    public List<NationRegionRecord> getRecords() {
        return periods;
    }
}
