package app.frames.extended;

public class ProbeFrame extends ExtendedFrame {
    public ProbeFrame(byte p2) {
        super((byte) -128, (byte) 49, p2, new byte[0]);
    }
}
