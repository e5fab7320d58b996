/*
 * Splits eight bytes at offset into two 4-byte copies, a serial number followed by a chip number,
 * after checking that at least eight bytes remain.
 */
package app.card.file;

public class ChipIdentification {

    protected byte[] serialNumber;

    protected byte[] chipNumber;


    public void parse(byte[] bytes, int offset) {
        if (bytes.length - offset < 8) {
            throw new IllegalArgumentException("CardChipIdentification length must be 8");
        }
        serialNumber = new byte[4];
        System.arraycopy(bytes, offset, serialNumber, 0, serialNumber.length);
        offset += serialNumber.length;
        chipNumber = new byte[4];
        System.arraycopy(bytes, offset, chipNumber, 0, chipNumber.length);
    }
}
