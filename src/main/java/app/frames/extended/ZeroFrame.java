/*
 * Extended frame with service 55 and one zero byte, unlike InitFrame, which sends service 55 with
 * no payload.
 */
package app.frames.extended;

public class ZeroFrame extends ExtendedFrame {
    public ZeroFrame(byte source) {
        super((byte) -128, source, (byte) 55, new byte[]{0});
    }
}
