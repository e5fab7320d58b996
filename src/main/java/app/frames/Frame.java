/*
 * Contract for frames: toBytes gives the encoded bytes, checkStatus rejects an error response by
 * throwing VuException, and hasLengthByte reports a length-byte flag.
 */
package app.frames;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.extract.VuException;

public interface Frame extends ApduMessage {
    boolean hasLengthByte();

    void checkStatus(byte[] response) throws VuException;

    byte[] toBytes() throws VuException;
}
