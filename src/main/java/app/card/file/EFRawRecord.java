/*
 * Skips the five-byte header without checking the identifier, so any identifier is accepted, and
 * reads one TimeReal from the data start.
 */
package app.card.file;

import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFRawRecord extends EFBaseRecord {

    protected TimeReal record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new TimeReal();
        record.process(bytes, offset, generation);
    }

    public TimeReal getRecord() {
        return record;
    }

}
