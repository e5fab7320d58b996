package app.frames;

public class DataFrame extends CommandFrame {
    public static final byte[] versionTag = new byte[]{1, 1, 1};
    public static final byte[] versionTagV2 = new byte[]{1, 1, 2};
    public static final byte[] emptyA = new byte[]{1, 1, 3};
    public static final byte[] emptyB = new byte[]{1, 1, 4};
    public static final byte[] emptyC = new byte[]{1, 1, 5};

    public DataFrame(byte p1, byte[] payload) {
        super((byte) -128, p1, (byte) -121, (Byte) null, payload);
    }
}
