/*
 * Checks for the 0x506 identifier and passes the data start and end to
 * DailyWorkPeriodList.parseRecords; getRecord returns the list, or null before process.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFPlaces extends EFBaseRecord {

    protected DailyWorkPeriodList record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x506) {
            throw new IllegalArgumentException("EFPlaces: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new DailyWorkPeriodList();
        record.parseRecords(bytes, offset, offset + fileSize, generation);
    }

    public DailyWorkPeriodList getRecord() {

        return record;
    }

}
