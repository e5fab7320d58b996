/*
 * Reads text stored as one code page byte followed by a fixed number of text bytes, so getCount is
 * length plus one.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.LoggerFactory;

public class EncodedString implements Processor {

    protected String value;

    protected int length;

    public EncodedString(int length) {
        this.length = length;
    }

    @Override
    public int getCount() {
        return length + 1;
    }

    /**
     * The code argument is accepted but not stored; only the text is kept.
     */
    public void setValue(int code, String value) {
        this.value = value;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        if (bytes != null) {
            // the code page byte comes before the text
            if (bytes.length - offset < length + 1) {
                throw new IllegalArgumentException(getClass().getName() + " length must be " + (length + 1));
            }
            int code = 0xFF & bytes[offset];
            offset++;
            try {
                // The code page byte picks an ISO-8859 charset by number; for example, byte 2
                // gives ISO-8859-2.
                setValue(code, new String(bytes, offset, length, "ISO-8859-" + code));
            }
            catch (Exception e) {
                // If that charset name is not supported, the text is decoded with the platform
                // default charset instead, and only codes other than 0 and 255 are logged.
                if (code != 0 && code != 255) {
                    LoggerFactory.getInstance().log("INFO", e.getMessage());
                }
                setValue(code, new String(bytes, offset, length));
            }
        }
        else {
            // A null array leaves value null and reads nothing.
            this.value = null;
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
