/*
 * Fixed one-byte field: read converts the byte at the index, and size returns 1 for the caller's
 * offset.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class OneByteField {

    public void read(byte[] bytes, int index) {
        DataUtils.bytesToInt(bytes,index,1);
    }

    public int size() {
        return 1;
    }
}
