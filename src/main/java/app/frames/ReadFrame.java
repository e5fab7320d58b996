/*
 * Frame with format -127, whose nonzero low bits make encode omit the length byte; service -127,
 * no payload.
 */
package app.frames;

public class ReadFrame extends CommandFrame {
    public ReadFrame(byte source) {
        super((byte) -127, source, (byte) -127, null, null);
    }
}
