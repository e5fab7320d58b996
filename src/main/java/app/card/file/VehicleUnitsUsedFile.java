/*
 * Reads the vehicle-units-used file. It checks the 2-byte identifier, takes the data length from
 * the two bytes at startOffset + 3, and parses the records between the data start and the data
 * start plus that length.
 */
package app.card.file;

import app.valrotix.data.DailyWorkPeriodList;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * EF Vehicle Units Used
 */
public class VehicleUnitsUsedFile extends EFBaseRecord {

    protected DailyWorkPeriodList vehicleUnitsUsed;

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        if (DataUtils.bytesToInt(bytes, startOffset, 2) != 0x0523) {
            throw new IllegalArgumentException("EFVehicleUnitsUsed: invalid identificator");
        }
        int dataLength = DataUtils.bytesToInt(bytes, startOffset + 3, 2);
        int dataStartOffset = startOffset + 5;
        onIndexChanged(dataStartOffset);
        setDataLength(dataLength);

        this.vehicleUnitsUsed = new DailyWorkPeriodList();
        // For example, with startOffset 0 and length 100, the data runs from 5 up to the end
        // offset 105.
        this.vehicleUnitsUsed.parseEntries(bytes, dataStartOffset, dataStartOffset + dataLength, g);
    }

    public DailyWorkPeriodList getVehicleUnitsUsed() {
        return vehicleUnitsUsed;
    }
}
