/*
 * Keeps a copy of a fixed number of bytes, set at construction, and renders them through
 * BcdEncoder in toString.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.BcdEncoder;

public class RawBytesRecord implements Processor {

    protected int length;

    protected byte[] bytes;


    public RawBytesRecord(int length) {
        this.length = length;
    }

    /**
     * Returns the configured length even before process has copied anything.
     */
    @Override
    public int getCount() {
        return length;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        if (bytes.length - offset < length) {
            throw new IllegalArgumentException("CardEventRecord length must be " + length);
        }
        this.bytes = new byte[length];
        System.arraycopy(bytes, offset, this.bytes, 0, this.bytes.length);
    }

    @Override
    public String toString() {
        String result;
        // bytes is null until process runs, so toString gives an empty string until then.
        if (bytes!=null) {
            result = BcdEncoder.encode(bytes);
        }else{
            result = "";
        }
        return result;
    }

}
