/*
 * Copies a signature of the length given at construction out of the input buffer; getCount returns
 * that length whether or not process has run.
 */
package app.card.file;

import java.io.Serializable;
import valrotix.data.Channel;
import valrotix.data.Generation;

public class SignatureRecord implements Serializable, Channel {

    protected int length;

    protected byte[] signature;


    public SignatureRecord(int signatureLength) {
        this.length = signatureLength;
    }

    @Override
    public int getCount() {
        return length;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // At least the configured number of bytes must remain after offset; otherwise it throws
        // and signature stays as it was.
        if (bytes.length - offset < length) {
            throw new IllegalArgumentException("Signature length must be " + length);
        }
        signature = new byte[length];
        System.arraycopy(bytes, offset, signature, 0, signature.length);
    }
}
