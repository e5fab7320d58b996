/*
 * Parses a nation code followed by a ThirteenByteField, with no header and no generation branch,
 * so getCount is simply their sum once process has run.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class SummaryRecord implements Processor {

    protected NationNumeric summary;

    protected ThirteenByteField detail;

    @Override
    public int getCount() {
        return summary.getCount() + detail.getCount();
    }

    @Override
    public void process(byte[] bytes, int start, Generation generation) {
        summary = new NationNumeric();
        summary.process(bytes, start, generation);
        start += summary.getCount();
        detail = new ThirteenByteField();
        detail.process(bytes, start, generation);
        start += detail.getCount();
    }

    public NationNumeric getSummary() {
        return summary;
    }

    @Override
    public String toString() {
        // String concatenation prints null for either part if process has not run.
        return getSummary() + "-" + detail;
    }
}
