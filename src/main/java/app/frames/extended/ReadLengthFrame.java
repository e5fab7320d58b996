package app.frames.extended;

public class ReadLengthFrame extends ExtendedFrame {
    public ReadLengthFrame(byte p1) {
        super((byte) -128, p1, (byte) 53, new byte[0]);
    }
}
