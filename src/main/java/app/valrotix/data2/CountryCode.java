/*
 * Reads a single-byte code and renders it as text by looking it up in a shared event code table.
 */
package app.valrotix.data2;

import valrotix.data.EventCodeTable;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class CountryCode implements Processor {

    protected int code;

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        code = DataUtils.bytesToInt(bytes, offset, 1);
    }

    @Override
    public String toString() {
        // Row keys are hex text: a key such as "1A" matches code 26, and its first character "1"
        // selects the category whose name is placed before " - " and the detail text; no match at
        // all gives UNKNOWN.
        for (int i = 0; i < EventCodeTable.eventDetails.length; i++) {
            if (Integer.valueOf(EventCodeTable.eventDetails[i][0], 16).intValue() == code) {
                String key = EventCodeTable.eventDetails[i][0].substring(0, 1);
                for (int j = 0; j < EventCodeTable.eventCategories.length; j++) {
                    if (EventCodeTable.eventCategories[j][0].equals(key)) {
                        return EventCodeTable.eventCategories[j][1] + " - " + EventCodeTable.eventDetails[i][1];
                    }
                }
                // Without a matching category, only the detail text is returned.
                return EventCodeTable.eventDetails[i][1];
            }
        }
        return "UNKNOWN";
    }
}
