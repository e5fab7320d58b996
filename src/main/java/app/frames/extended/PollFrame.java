/*
 * Extended frame with service 16 and the one-byte payload {126}.
 */
package app.frames.extended;

public class PollFrame extends ExtendedFrame {
    public PollFrame(byte source) {
        super((byte) -128, source, (byte) 16, new byte[]{126});
    }
}
