/*
 * Splits a raw card response into body data and the two trailing status bytes. For example, five
 * bytes give data from indexes 0–2, SW1 from index 3 and SW2 from index 4. getRawBody returns the
 * stored array itself, status bytes included.
 */
package com.callatec.core.card.smartcard;

public class ApduResponse implements valrotix.card.apdu.ApduResponse {

    private final byte[] bytes;

    public ApduResponse(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte getSw2() {
        return bytes[bytes.length - 1];
    }

    @Override
    public byte getSw1() {
        return bytes[bytes.length - 2];
    }

    @Override
    public byte[] getRawBody() {
        return bytes;
    }

    @Override
    public byte[] getData() {
        byte[] data = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, data, 0, bytes.length - 2);
        return data;
    }
}
