/*
 * Extended frame with service 53 and an empty payload, so the body holds only the service.
 */
package app.frames.extended;

public class ReadLengthFrame extends ExtendedFrame {
    public ReadLengthFrame(byte source) {
        super((byte) -128, source, (byte) 53, new byte[0]);
    }
}
