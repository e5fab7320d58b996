/*
 * List of PurposeRecord entries. It passes 1 to the AbstractRecordList constructor for
 * Generation.FIRST and 2 for any other value, including null.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class ListOfPurposeRecords extends AbstractRecordList<PurposeRecord> {


    @Override
    protected PurposeRecord createRecord(Generation generation) {
        return new PurposeRecord();
    }

    public ListOfPurposeRecords(Generation generation) {
        super(Generation.FIRST.equals(generation) ? 1: 2);
    }
}
