/*
 * Reads a fixed number of bytes as ASCII text; getCount returns that number whether or not process
 * has run.
 */
package app.valrotix.data2;

import java.io.Serializable;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.LoggerFactory;

public class FixedLengthString implements Processor, Serializable {

    protected String value;

    protected int length;

    public FixedLengthString(int length) {
        this.length = length;
    }

    @Override
    public int getCount() {
        return length;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // Fewer than length bytes remaining from offset raise IllegalArgumentException before any
        // decoding.
        if (bytes.length - offset < length) {
            throw new IllegalArgumentException(getClass().getName() + " length must be " + length);
        }
        try {
            // If the ASCII charset lookup fails, the error is logged and the bytes are decoded
            // with the platform default charset.
            this.value = new String(bytes, offset, length, "ASCII");
        }
        catch (Exception e) {
            LoggerFactory.getInstance().logError(e);
            this.value = new String(bytes, offset, length);
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
