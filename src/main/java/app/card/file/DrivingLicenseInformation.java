/*
 * Reads three consecutive fields, a ThirtyFiveByteField, a NationNumeric and a 16-byte
 * FixedLengthString, and reports the sum of their counts as its size.
 */
package app.card.file;

import app.valrotix.data2.FixedLengthString;
import app.valrotix.data2.NationNumeric;
import app.valrotix.data2.ThirtyFiveByteField;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class DrivingLicenseInformation implements Processor {

    protected ThirtyFiveByteField holderName;

    protected NationNumeric issueInfo;

    protected FixedLengthString entitlements;

    /**
     * Reads the counts of the field objects, so calling it before process throws
     * NullPointerException.
     */
    @Override
    public int getCount() {
        return holderName.getCount() + issueInfo.getCount() + entitlements.getCount();
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // At least 53 bytes (8 + 33 + 12) must remain after offset before any field is parsed.
        if (bytes.length - offset < 8 + 33 + 12) {
            throw new IllegalArgumentException("CardDrivingLicenseInformation length must be 8");
        }
        holderName = new ThirtyFiveByteField();
        holderName.process(bytes, offset, generation);
        offset += holderName.getCount();
        issueInfo = new NationNumeric();
        issueInfo.process(bytes, offset, generation);
        offset += issueInfo.getCount();
        entitlements = new FixedLengthString(16);
        entitlements.process(bytes, offset, generation);
    }
}
