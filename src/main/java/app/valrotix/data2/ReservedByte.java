/*
 * Skips one byte: parse reads it and discards the value, and getSize always returns 1 for offset
 * arithmetic.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * Clase para un byte reservado
 */
public class ReservedByte {

    public int getSize() {
        return 1;
    }

    public void parse(byte[] buffer, int offset, Generation generation) {
        DataUtils.bytesToInt(buffer, offset, 1);
    }
}
