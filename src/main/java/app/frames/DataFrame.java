/*
 * Frame with service -121 that carries whatever payload the caller supplies.
 */
package app.frames;

public class DataFrame extends CommandFrame {
    /**
     * Three-byte payload constants named for baud rates, differing only in their last byte.
     */
    public static final byte[] baud9600 = new byte[]{1, 1, 1};
    public static final byte[] baud19200 = new byte[]{1, 1, 2};
    public static final byte[] baud38400 = new byte[]{1, 1, 3};
    public static final byte[] baud57600 = new byte[]{1, 1, 4};
    public static final byte[] baud115200 = new byte[]{1, 1, 5};

    public DataFrame(byte source, byte[] payload) {
        super((byte) -128, source, (byte) -121, null, payload);
    }
}
