/*
 * Frame with service 16, optional byte -127 and no payload.
 */
package app.frames;

public class StatusFrame extends CommandFrame {
    public StatusFrame(byte source) {
        super((byte) -128, source, (byte) 16, (byte) -127, null);
    }
}
