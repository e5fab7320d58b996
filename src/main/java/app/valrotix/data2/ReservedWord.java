/*
 * Covers a two-byte field: skip reads the value and discards it, and getSize gives 2.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class ReservedWord {

    public int getSize() {
        return 2;
    }

    public void skip(byte[] serialized, int start) {
        DataUtils.bytesToInt(serialized, start, 2);
    }

}
