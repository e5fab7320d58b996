/*
 * Parses a sized record that holds a nation code and a ThirteenByteField after the inherited
 * header.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import app.valrotix.data.AbstractSizedRecord;

public class SummaryBlock extends AbstractSizedRecord {

    protected NationNumeric summary;

    protected ThirteenByteField detail;

    @Override
    public int getCount() {
        if (header == null) {
            // The header-less sum covers both parts, matching what first-generation data reads.
            return summary.getCount() + detail.getCount();
        }
        return super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        super.process(bytes, offset, generation);
        offset += super.getCount();
        // A second-generation header with no records creates both parts without reading any input.
        if (Generation.SECOND.equals(generation) && recordCount == 0) {
            summary = new NationNumeric();
            detail = new ThirteenByteField();
            return;
        }
        // Only the first generation stores the nation code in the data; for the other, it is
        // parsed from a single zero byte, so the detail starts right after the header.
        if (Generation.FIRST.equals(generation)) {
            summary = new NationNumeric();
            summary.process(bytes, offset, generation);
            offset += summary.getCount();
        }
        else {
            summary = new NationNumeric();
            summary.process(new byte[] {
                (byte) 0x00
            }, 0, generation);
        }
        detail = new ThirteenByteField();
        detail.process(bytes, offset, generation);
    }

    public NationNumeric getSummary() {
        return summary;
    }

    public ThirteenByteField getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return getSummary() + "-" + detail;
    }

}
