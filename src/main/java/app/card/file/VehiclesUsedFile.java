/*
 * Reads the vehicles-used file: after the identifier check and length read, the bytes from
 * startOffset + 5 up to that point plus the length are parsed as a cyclic CardEventList.
 * GenerationalFileSlot compares this list's event count across generations.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * EF Vehicles Used
 */
public class VehiclesUsedFile extends EFBaseRecord {

    protected CardEventList vehiclesUsed;

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        if (DataUtils.bytesToInt(bytes, startOffset, 2) != 0x0505) {
            throw new IllegalArgumentException("EFVehiclesUsed: invalid identificator");
        }
        int dataLength = DataUtils.bytesToInt(bytes, startOffset + 3, 2);
        int offset = startOffset + 5;
        onIndexChanged(offset);
        setDataLength(dataLength);

        this.vehiclesUsed = new CardEventList();
        this.vehiclesUsed.parseEvents(bytes, offset, offset + dataLength, g);
    }

    public CardEventList getVehiclesUsed() {
        return vehiclesUsed;
    }
}
