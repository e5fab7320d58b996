/*
 * Frame with service 55 and no payload, giving a six-byte encoding.
 */
package app.frames;

public class InitFrame extends CommandFrame {
    public InitFrame(byte source) {
        super((byte) -128, source, (byte) 55, null, null);
    }
}
