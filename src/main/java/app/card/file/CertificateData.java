/*
 * Holds an opaque certificate block of fixed length, 194 bytes by default, copied out of the
 * input. getCount returns the configured length even before process has run.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.data.Record;

public class CertificateData implements Record, Processor {

    protected byte[] data;
    protected int length;

    public CertificateData() {
        this(194);
    }

    public CertificateData(int length) {
        this.length = length;
    }

    @Override
    public int getCount() {
        return this.length;
    }

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        // Throws on short input rather than copying a partial block.
        if (bytes.length - startOffset < this.length) {
            throw new IllegalArgumentException("Certificate length must be " + this.length + " bytes");
        }

        this.data = new byte[this.length];
        System.arraycopy(bytes, startOffset, this.data, 0, this.data.length);
    }
}
