package app.frames.extended;

public class SetFrame extends ExtendedFrame {
    public SetFrame(byte p1, byte[] payload) {
        super((byte) -128, p1, (byte) 49, concat(new byte[0], payload));
    }
}
