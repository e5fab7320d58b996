/*
 * Service 54 frame whose payload is a two-byte length with its bytes swapped, then a marker byte,
 * then the caller's payload. A null payload leaves just the length and marker. The frame is final
 * only when the marker is 6.
 */
package app.frames.extended;

import valrotix.util.DataUtils;
import app.frames.ConfigFrame;
import app.frames.FinalFrame;

public class TerminalFrame extends ExtendedFrame implements FinalFrame {
    protected byte marker;

    public TerminalFrame(byte source, byte marker, int length, byte[] payload) {
        super((byte) -128, source, (byte) 54, concat(concat(swappedLength(length), new byte[]{marker}), payload));
        this.marker = marker;
    }

    /**
     * Reverses the order of the two bytes that DataUtils.toBytes gives for length.
     */
    public static byte[] swappedLength(int length) {
        byte[] bytes = DataUtils.toBytes(length, 2);
        byte first = bytes[0];
        bytes[0] = bytes[1];
        bytes[1] = first;
        return bytes;
    }

    @Override
    public boolean isFinal() {
        return this.marker == ConfigFrame.tag6;
    }
}
