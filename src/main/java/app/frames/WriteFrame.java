/*
 * Frame with service -126 and no payload, six bytes once encoded.
 */
package app.frames;

public class WriteFrame extends CommandFrame {
    public WriteFrame(byte source) {
        super((byte) -128, source, (byte) -126, null, null);
    }
}
