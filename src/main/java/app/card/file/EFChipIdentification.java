/*
 * Checks for the 2-byte identifier 0x5 at offset, reads the 2-byte length at offset+3, skips the
 * five header bytes, reports the new index through onIndexChanged and parses a ChipIdentification
 * from the data start.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFChipIdentification extends EFBaseRecord {

    protected ChipIdentification record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x5) {
            throw new IllegalArgumentException("EFIc: invalid identificator");
        }
        // The single byte at offset+2, between the identifier and the length, is stepped over and
        // not read.
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new ChipIdentification();
        record.parse(bytes, offset);
    }

}
