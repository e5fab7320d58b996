/*
 * Frame with service 53 and a fixed nine-byte payload: four zeros, then five -1 bytes.
 */
package app.frames;

public class ReadBlockFrame extends CommandFrame {
    public ReadBlockFrame(byte source) {
        super((byte) -128, source, (byte) 53, null, new byte[]{0, 0, 0, 0, 0, -1, -1, -1, -1});
    }
}
