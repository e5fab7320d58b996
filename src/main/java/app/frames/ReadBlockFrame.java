package app.frames;

public class ReadBlockFrame extends CommandFrame {
    public ReadBlockFrame(byte p1) {
        super((byte) -128, p1, (byte) 53, (Byte) null, new byte[]{0, 0, 0, 0, 0, -1, -1, -1, -1});
    }
}
