/*
 * Parses the inherited sized header first, then an activity record, a fixed-length string and a
 * time after it. For a second-generation record with recordCount 0, the three fields are created
 * but not read, and the offset stays at the end of the header.
 */
package app.valrotix.data2;

import app.card.file.CardActivityRecord;
import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;

public class SizedActivityRecord extends AbstractSizedRecord {

    protected CardActivityRecord activityRecord;
    protected FixedLengthString fixedString;
    protected TimeReal time;

    @Override
    public int getCount() {
        // Without a header, the size is the sum of the three fields. With one, it is the inherited
        // count plus body value times recordCount; for example, 3 records with a body value of 12
        // add 36.
        return header == null ? activityRecord.getCount() + fixedString.getCount() + time.getCount() : super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;
        super.process(bytes, position, generation);
        i += super.getCount();

        // an empty second-generation record: create the fields without reading them
        if (Generation.SECOND.equals(generation) && recordCount == 0){

            activityRecord = new CardActivityRecord();

            fixedString = new FixedLengthString(Generation.FIRST.equals(generation) ? 8 : 16);

            time = new TimeReal();


            return;
        }

        activityRecord = new CardActivityRecord();
        activityRecord.process(bytes, position +i, generation);
        i += activityRecord.getCount();

        fixedString = new FixedLengthString(Generation.FIRST.equals(generation) ? 8 : 16);
        fixedString.process(bytes, position +i, generation);
        i += fixedString.getCount();

        time = new TimeReal();
        time.process(bytes, position +i, generation);
        i += time.getCount();
    }
}
