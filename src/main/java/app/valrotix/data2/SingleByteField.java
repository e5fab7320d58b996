/*
 * Reads one byte at offset and keeps nothing; size always returns 1.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class SingleByteField {

    public int size() {
        return 1;
    }

    public void read(byte[] buffer, int offset) {
        DataUtils.bytesToInt(buffer, offset, 1);
    }
}
