/*
 * Checks for the 0x2 identifier and parses a CardIccIdentification, which needs 25 bytes from the
 * data start.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFIccIdentification extends EFBaseRecord {

    protected CardIccIdentification record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x2) {
            throw new IllegalArgumentException("EFIcc: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new CardIccIdentification();
        record.parse(bytes, offset, generation);
    }

}
