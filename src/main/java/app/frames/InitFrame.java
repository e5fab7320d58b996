package app.frames;

public class InitFrame extends CommandFrame {
    public InitFrame(byte p1) {
        super((byte) -128, p1, (byte) 55, (Byte) null, (byte[]) null);
    }
}
