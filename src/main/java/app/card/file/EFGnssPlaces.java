/*
 * Checks for the 0x524 identifier and passes the data start and end to
 * GnssDrivingList.parseEntries.
 */
package app.card.file;

import app.valrotix.data.GnssDrivingList;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFGnssPlaces extends EFBaseRecord {

    protected GnssDrivingList record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x524) {
            throw new IllegalArgumentException("EFGNSSPlaces: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new GnssDrivingList();
        // The end is counted from the data start, after the five-byte header.
        record.parseEntries(bytes, offset, offset + fileSize, generation);
    }

}
