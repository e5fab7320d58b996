/*
 * Extended frame with service 62 and the one-byte payload {1}; TesterPresenter sends it
 * periodically.
 */
package app.frames.extended;

public class ActivateFrame extends ExtendedFrame {
    public ActivateFrame(byte source) {
        super((byte) -128, source, (byte) 62, new byte[]{1});
    }
}
