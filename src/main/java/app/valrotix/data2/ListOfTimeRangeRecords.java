/*
 * List of TimeRangeRecord entries. It always passes 2 to the AbstractRecordList constructor,
 * whatever the generation.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class ListOfTimeRangeRecords extends AbstractRecordList<TimeRangeRecord> {
    @Override
    protected TimeRangeRecord createRecord(Generation generation) {
        return new TimeRangeRecord();
    }
    public ListOfTimeRangeRecords() {
        super(2);
    }
}
