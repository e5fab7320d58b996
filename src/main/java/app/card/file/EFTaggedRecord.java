/*
 * Base class for readers whose expected identifier comes from getIdentifier. After a match it
 * reads CertificateData: for Generation.FIRST it uses the no-argument constructor, and otherwise
 * it sizes the data by the header's length field.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public abstract class EFTaggedRecord extends EFBaseRecord {

    protected CertificateData record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        // The exception names the concrete class and both values, for example Received:49417 /
        // expected:49409.
        if (identificator != getIdentifier()) {
            throw new IllegalArgumentException(
                    getClass().getName() + ": invalid identificator. Received:" + identificator
                            + " / expected:" + getIdentifier());
        }
        // header: 2-byte identifier, one byte, 2-byte data length
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        // A null generation takes the else branch, so the length field is used.
        if (Generation.FIRST.equals(generation)) {
            record = new CertificateData();
        } else {
            record = new CertificateData(fileSize);
        }
        record.process(bytes, offset, generation);
    }

    /**
     * Package-private, so subclasses have to live in this package.
     */
    abstract int getIdentifier();

}
