/*
 * Plugs ActivityValues into the shared record-list parser; each new record is a fresh
 * ActivityValues whatever the generation.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class ActivityBlockList extends AbstractRecordList<ActivityValues> {

    public ActivityBlockList() {
        super(2);
    }

    @Override
    protected ActivityValues createRecord(Generation generation) {
        return new ActivityValues();
    }
}
