/*
 * Parses a given number of EventRecords laid end to end and keeps only those whose activity
 * TimeReal has a non-null calendar. Every record is still read, so the offset moves on over
 * dropped ones too. getCount adds up the kept records only, so it can be smaller than the bytes
 * consumed.
 */
package app.card.file;

import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class EventData implements Processor {

    protected List<EventRecord> records;


    @Override
    public int getCount() {
        // Throws NullPointerException if called before parseRecords, because records is only
        // created there.
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            count += records.get(i).getCount();
        }
        return count;
    }

    public void parseRecords(byte[] bytes, int offset, int numberOfRecords, Generation generation) {
        // Requires 24 bytes per record; zero records passes the check and gives an empty list.
        if (bytes.length - offset < numberOfRecords * 24) {
            throw new IllegalArgumentException("CardEventData length must be " + (numberOfRecords * 24)
                    + " at least");
        }
        records = new ArrayList<EventRecord>(numberOfRecords);
        for (int i = 0; i < numberOfRecords; i++) {
            EventRecord record = new EventRecord();
            record.process(bytes, offset, generation);
            if (record.getActivityRecord().getCalendar() != null) {
                records.add(record);
            }
            // The offset moves on even for a dropped record, so the records after it stay aligned.
            offset += record.getCount();
        }
    }

    /**
     * Always throws, because the record count cannot be passed through this signature.
     */
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("CardEventData: numberOfRecords needed");
    }

    public List<EventRecord> getRecords() {
        return records;
    }

}
