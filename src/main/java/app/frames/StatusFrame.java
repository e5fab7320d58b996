package app.frames;

public class StatusFrame extends CommandFrame {
    public StatusFrame(byte p1) {
        super((byte) -128, p1, (byte) 16, (byte) -127, (byte[]) null);
    }
}
