/*
 * Service 49 frame; concatenating with an empty array copies the payload, or turns a null payload
 * into an empty array.
 */
package app.frames.extended;

public class ConcatFrame extends ExtendedFrame {
    public ConcatFrame(byte source, byte[] payload) {
        super((byte) -128, source, (byte) 49, concat(new byte[0], payload));
    }
}
