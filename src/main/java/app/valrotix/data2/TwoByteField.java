/*
 * Fixed two-byte field: read converts the two bytes at the index, and size returns 2 for the
 * caller's offset.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class TwoByteField {

    public void read(byte[] bytes, int index) {
        DataUtils.bytesToInt(bytes,index,2);
    }
    public int size() {
        return 2;
    }
}
