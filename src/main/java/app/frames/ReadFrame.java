package app.frames;

public class ReadFrame extends CommandFrame {
    public ReadFrame(byte p1) {
        super((byte) -127, p1, (byte) -127, (Byte) null, (byte[]) null);
    }
}
