/*
 * Covers a two-byte field whose value skip reads and drops; callers advance by getSize, which is
 * 2.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class ReservedWord2 {

    public int getSize() {
        return 2;
    }

    public void skip(byte[] serialized, int start) {
        DataUtils.bytesToInt(serialized, start, 2);
    }

}
