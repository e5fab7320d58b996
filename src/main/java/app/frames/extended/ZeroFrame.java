package app.frames.extended;

public class ZeroFrame extends ExtendedFrame {
    public ZeroFrame(byte p1) {
        super((byte) -128, p1, (byte) 55, new byte[]{0});
    }
}
