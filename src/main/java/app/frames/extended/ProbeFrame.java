/*
 * Extended frame with source fixed at 49, a service chosen by the caller and an empty payload.
 */
package app.frames.extended;

public class ProbeFrame extends ExtendedFrame {
    public ProbeFrame(byte service) {
        super((byte) -128, (byte) 49, service, new byte[0]);
    }
}
