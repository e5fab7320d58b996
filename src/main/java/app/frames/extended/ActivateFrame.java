package app.frames.extended;

public class ActivateFrame extends ExtendedFrame {
    public ActivateFrame(byte p1) {
        super((byte) -128, p1, (byte) 62, new byte[]{1});
    }
}
