package app.frames.extended;

public class PollFrame extends ExtendedFrame {
    public PollFrame(byte p1) {
        super((byte) -128, p1, (byte) 16, new byte[]{126});
    }
}
