/*
 * Command frame with service -121 and fixed payload {2, 3}; hasLengthByte reports false.
 */
package app.frames;

public class AuthFrame extends CommandFrame {
    public AuthFrame(byte source) {
        super((byte) -128, source, (byte) -121, null, new byte[]{2, 3});
    }

    @Override
    public boolean hasLengthByte() {
        return false;
    }
}
