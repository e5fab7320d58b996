package app.frames.extended;

public class ConcatFrame extends ExtendedFrame {
    public ConcatFrame(byte p1, byte[] payload) {
        super((byte) -128, p1, (byte) 49, concat(new byte[0], payload));
    }
}
