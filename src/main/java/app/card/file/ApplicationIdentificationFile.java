/*
 * Reads an application identification file: it checks the 2-byte identifier, skips the byte at
 * startOffset + 2, and reads a 2-byte data length from the next two bytes. It then hands the bytes
 * from startOffset + 5 to CardApplicationIdentification.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * EF Application Identification
 */
public class ApplicationIdentificationFile extends EFBaseRecord {

    protected CardApplicationIdentification applicationId;

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        if (DataUtils.bytesToInt(bytes, startOffset, 2) != 0x0501) {
            throw new IllegalArgumentException("EFApplicationIdentification: invalid identificator");
        }
        // For example, with startOffset 10 the length comes from bytes 13–14 and the payload
        // starts at 15.
        int dataLength = DataUtils.bytesToInt(bytes, startOffset + 3, 2);
        int offset = startOffset + 5;
        onIndexChanged(offset);
        setDataLength(dataLength);

        this.applicationId = new CardApplicationIdentification();
        this.applicationId.process(bytes, offset, g);
    }

    public CardApplicationIdentification getApplicationId() {
        return applicationId;
    }
}
