/*
 * Checks for the 0x521 identifier and parses a DrivingLicenseInformation from the byte after the
 * five-byte header.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFDrivingLicenseInfo extends EFBaseRecord {

    protected DrivingLicenseInformation record;

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x521) {
            throw new IllegalArgumentException("EFDrivingLicenseInfo: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        record = new DrivingLicenseInformation();
        // fileSize only goes to setDataLength; the record reads its fixed fields and applies its
        // own minimum-length check.
        record.process(bytes, offset, generation);
        record.getCount();
    }

}
