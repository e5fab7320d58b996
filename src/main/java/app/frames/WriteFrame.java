package app.frames;

public class WriteFrame extends CommandFrame {
    public WriteFrame(byte p1) {
        super((byte) -128, p1, (byte) -126, (Byte) null, (byte[]) null);
    }
}
