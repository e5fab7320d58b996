/*
 * Signals a CRC failure with a fixed message key and a code of 0.
 */
package app.valrotix.core.vu.extract;

public class CrcException extends VuException {
    public CrcException() {
        super("error.extract.crc");
    }
}
