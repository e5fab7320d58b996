/*
 * Checks for the 0x504 identifier, then passes the data start and the length field to
 * DriverActivityRecord.parseRecords, which walks the cyclic area; getRecord returns that record,
 * or null before process.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFDriverActivity extends EFBaseRecord {
	protected DriverActivityRecord record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x504) {
            throw new IllegalArgumentException("EFFaultsData: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new DriverActivityRecord();
        // fileSize is passed as the whole data length, including the two 2-byte fields that
        // DriverActivityRecord reads first.
        record.parseRecords(bytes, offset, fileSize, generation);
    }

	public DriverActivityRecord getRecord() {
		return record;
	}

}
