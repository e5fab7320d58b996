/*
 * Base of every frame type in this package: subclasses pass format, source, service, an optional
 * extra byte and a payload. toBytes lays these out as format, target, source, an optional length
 * byte, service, optional byte, payload and a trailing checksum. Whether the length byte is
 * written depends only on the low six bits of the format byte. The target is set by the public
 * constructor, and checkStatus checks a response for the rejection marker 127.
 */
package app.frames;

import valrotix.util.Constants;
import valrotix.util.DataUtils;
import app.valrotix.core.vu.extract.VuException;

public abstract class CommandFrame implements Frame {
    protected byte format;
    protected byte target;
    protected byte source;
    protected byte service;
    /**
     * Null means no extra byte follows the service; a non-null value adds one byte to the body.
     */
    protected Byte optionalByte;
    protected byte[] data;

    private CommandFrame(byte format, byte target, byte source, byte service, Byte optionalByte, byte[] data) {
        this.format = format;
        this.target = target;
        this.source = source;
        this.service = service;
        this.optionalByte = optionalByte;
        this.data = data;
    }

    /**
     * Subclasses can only reach the private constructor through this one, so target is always -18.
     */
    public CommandFrame(byte format, byte source, byte service, Byte optionalByte, byte[] data) {
        this(format, (byte) -18, source, service, optionalByte, data);
    }

    /**
     * Null inputs count as empty. Two nulls give a new empty array, and a single non-null input is
     * returned itself rather than copied. A new array holding first then second is allocated only
     * when both are present.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null && second == null) {
            return new byte[0];
        } else if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else {
            byte[] joined = new byte[first.length + second.length];
            System.arraycopy(first, 0, joined, 0, first.length);
            System.arraycopy(second, 0, joined, first.length, second.length);
            return joined;
        }
    }

    @Override
    public void checkStatus(byte[] response) throws VuException {
        // Byte 4 is where encode puts the service when a length byte is present. A value of 127
        // there means rejection, and byte 6 becomes the error code, so the response must then hold
        // at least seven bytes.
        if (response[4] == 127) {
            throw new VuException(response[6]);
        }
    }

    @Override
    public boolean hasLengthByte() {
        return true;
    }


    @Override
    public byte[] toBytes() throws VuException {
        return this.encode(this.data);
    }

    public byte[] encode(byte[] payload) throws VuException {
        // A separate length byte is only present when the low six bits of the first byte are zero
        boolean withLength = (this.format & 63) == 0;
        // Example: format -128 has low bits 0, so a length byte is used and the header is 4 bytes;
        // format -127 has low bit 1, which gives a 3-byte header.
        int headerLength = 3 + (withLength ? 1 : 0);
        // The body counts the service, the optional byte and the payload; an empty payload array
        // adds nothing, the same as null.
        int bodyLength = 1 + (this.optionalByte != null ? 1 : 0) + (payload != null ? payload.length : 0);
        // One checksum byte is added. For example, an InitFrame has body 1 and total 6 bytes, and
        // an AuthFrame with payload {2, 3} has body 3 and total 8.
        int totalLength = 1 + headerLength + bodyLength;
        // The check runs before allocation, so an oversized payload throws without building any
        // frame.
        if (payload != null && payload.length > 255) {
            throw new VuException(Constants.UNSET);
        } else {
            byte[] frame = new byte[totalLength];
            frame[0] = this.format;
            frame[1] = this.target;
            frame[2] = this.source;
            byte offset = 3;
            if (withLength) {
                frame[3] = (byte) bodyLength;
                offset = 4;
            }

            // position points just past the service byte, where the optional byte and then the
            // payload are written.
            int position = offset + 1;
            frame[offset] = this.service;
            if (this.optionalByte != null) {
                byte extra = this.optionalByte;
                frame[position++] = extra;
            }

            if (payload != null) {
                System.arraycopy(payload, 0, frame, position, payload.length);
            }

            // Last byte is the checksum over all preceding bytes
            frame[totalLength - 1] = DataUtils.checksum(frame, totalLength - 1);
            return frame;
        }
    }
}
