/*
 * Checks for the 0x508 identifier in the five-byte header, then parses one ControlActivityRecord
 * from the data start, passing the data end as its bound.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFControlActivity extends EFBaseRecord {

    protected ControlActivityRecord record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x508) {
            throw new IllegalArgumentException("EFPlaces: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new ControlActivityRecord();
        // offset is already past the header here, so offset + fileSize is where the data ends.
        record.parseRecord(bytes, offset, offset + fileSize, generation);
    }

}
