package app.frames;

public class AuthFrame extends CommandFrame {
    public AuthFrame(byte p1) {
        super((byte) -128, p1, (byte) -121, (Byte) null, new byte[]{2, 3});
    }

    @Override
    public boolean hasLengthByte() {
        return false;
    }
}
