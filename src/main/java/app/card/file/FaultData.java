/*
 * Parses a given number of FaultRecords laid end to end and keeps only those whose activity
 * TimeReal has a non-null calendar. getCount adds up the kept records' getSize, so dropped records
 * are not counted. Callers must use parseRecords, because process always throws.
 */
package app.card.file;

import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class FaultData implements Processor {
	
	protected List<FaultRecord> records;
	
	@Override
	public int getCount() {
		int count = 0;
        for (int i = 0; i < records.size(); i++) {
            count += records.get(i).getSize();
        }
        return count;
	}

	public void parseRecords(byte[] bytes, int offset, int numberOfRecords, Generation generation){
		// Requires 24 bytes per record; zero records gives an empty list.
		if (bytes.length - offset < numberOfRecords*24) {
            throw new IllegalArgumentException("CardEventData length must be " + (numberOfRecords*24)
                    + " at least");
        }
		records = new ArrayList<FaultRecord>(numberOfRecords);
        for (int i = 0; i < numberOfRecords; i++) {
            FaultRecord record = new FaultRecord();
            record.parse(bytes, offset, generation);
            if (record.getActivityRecord().getCalendar()!= null) {
                records.add(record);
            }
            // The offset moves on even for a dropped record, so the records after it stay aligned.
            offset += record.getSize();
        }
	}
	
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("CardFaultData: numberOfRecords needed");
    }

	public List<FaultRecord> getRecords() {
		return records;
	}

}
