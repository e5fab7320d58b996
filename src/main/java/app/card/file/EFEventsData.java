/*
 * Checks for the 0x502 identifier, then parses fileSize / 24 event records through EventData,
 * which drops records whose calendar is null; getRecord returns that EventData.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFEventsData extends EFBaseRecord {

    protected EventData record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x502) {
            throw new IllegalArgumentException("EFEventsData: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new EventData();
        // Integer division: a length of 100 gives 4 records and leaves the last 4 bytes unread.
        record.parseRecords(bytes, offset, fileSize / 24, generation);
    }

    public EventData getRecord() {

        return record;
    }

}
