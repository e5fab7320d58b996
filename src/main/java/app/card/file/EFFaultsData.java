/*
 * Checks for the 0x503 identifier, then parses fileSize / 24 fault records through FaultData;
 * getRecord returns the result, or null before process.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFFaultsData extends EFBaseRecord {
	protected FaultData record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x503) {
            throw new IllegalArgumentException("EFFaultsData: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new FaultData();
        // A length of 48 gives 2 records; any length below 24 gives 0 and an empty list.
        record.parseRecords(bytes, offset, fileSize/24, generation);
    }

	public FaultData getRecord() {
		return record;
	}

}
