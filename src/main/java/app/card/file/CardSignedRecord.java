/*
 * Decodes a 5-byte signed record: 2-byte signed data, a 2-byte signature and one trailing byte
 * that is read but not kept.
 */
package app.card.file;

import app.valrotix.data2.FixedLengthString;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class CardSignedRecord implements Processor {

    protected FixedLengthString signedData;
    protected RawBytesRecord signature;

    /**
     * The trailing byte is added as a constant 1 because no field holds it.
     */
    @Override
    public int getCount() {
        return signedData.getCount() + signature.getCount() + 1;
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        // 2b
        this.signedData = new FixedLengthString(2);
        this.signedData.process(data, startOffset, g);
        startOffset += this.signedData.getCount();

        // 2b
        this.signature = new RawBytesRecord(2);
        this.signature.process(data, startOffset, g);
        startOffset += this.signature.getCount();

        // 1b
        int padding = DataUtils.bytesToInt(data, startOffset, 1);
    }
}
