/*
 * Parses a cyclic list of fixed-size event slots. A 2-byte index comes first; slots are then read
 * newest first, from the indexed slot back to the first, then from the last slot back to the one
 * after the index. Slots whose registration timestamp is null are dropped. parseEvents must run
 * before getCount or getEvents, and process always throws because the list needs an end offset.
 */
package app.card.file;

import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class CardEventList implements Processor {

    protected int recordCount;
    protected List<CardEventRecord> events;

    /**
     * Counts the 2-byte index plus only the kept events, so dropped empty slots make this smaller
     * than the area that was parsed.
     */
    @Override
    public int getCount() {
        int len = 2;
        for (int i = 0; i < events.size(); i++) {
            len += events.get(i).getCount();
        }
        return len;
    }

    public void parseEvents(byte[] bytes, int startOffset, int endOffset, Generation g) {
        int entrySize = CardEventRecord.recordSizeFor(g);
        if (bytes.length - startOffset < entrySize + 2) {
            throw new IllegalArgumentException("CardVehiclesUsed length must be " + entrySize + "" +
                    "2 at least");
        }

        int offset = startOffset;
        recordCount = DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;

        this.events = new ArrayList<>((endOffset - offset) / entrySize);

        // from the record at recordCount back to the start of the buffer
        int maxOffsetA = offset + recordCount * entrySize;
        // An index of 0 skips this check, and the first loop then reads only the slot at offset.
        if (recordCount > 0 && maxOffsetA > endOffset - entrySize) {
            throw new IllegalArgumentException("CardVehiclesUsed: record index " + recordCount
                    + " out of range");
        }
        // For example, with first-generation 31-byte slots, startOffset 0, endOffset 126 (four
        // slots) and index 1, the first loop reads 33 and 2 and the second reads 95 and 64, giving
        // slots 1, 0, 3, 2.
        int offsetA = maxOffsetA;
        while (offsetA >= offset) {
            CardEventRecord cardEvent = new CardEventRecord(g);
            cardEvent.process(bytes, offsetA, g);
            offsetA -= cardEvent.getCount();
            if (cardEvent.getVehicleRegistration().getTimestamp() != null) {
                events.add(cardEvent);
            }
        }

        // then from the end of the buffer back to the record after recordCount
        int offsetB = endOffset - entrySize;
        while (offsetB >= maxOffsetA + entrySize) {
            CardEventRecord cardEvent = new CardEventRecord(g);
            cardEvent.process(bytes, offsetB, g);
            offsetB -= cardEvent.getCount();
            if (cardEvent.getVehicleRegistration().getTimestamp() != null) {
                events.add(cardEvent);
            }
        }
    }


    @Override
    @Deprecated
    public void process(byte[] bytes, int startOffset, Generation g) {
        throw new IllegalArgumentException("CardEventData: maxOffset needed");
    }

    public List<CardEventRecord> getEvents() {
        return events;
    }

}
