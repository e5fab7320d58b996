/*
 * Parses five sub-fields in a fixed order at a running offset: two TimeReal values, a
 * ThirtyFiveByteField, a TextField35 and a DriverInfoBlock. Each starts where the previous one
 * ended, so its position depends on the counts of all fields before it.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class DatedTextRecord implements Processor {
    protected TimeReal firstTime;
    protected TimeReal secondTime;
    protected ThirtyFiveByteField thirtyFiveByteField;
    protected TextField35 text;
    protected DriverInfoBlock driverInfo;

    @Override
    public int getCount() {
        // Only valid after process; before that the fields are null and this throws
        // NullPointerException.
        return firstTime.getCount() + secondTime.getCount() + thirtyFiveByteField.getCount() + text.getCount() +  driverInfo.getCount();
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        firstTime = new TimeReal();
        firstTime.process(bytes, position + i , generation);
        i += firstTime.getCount();

        secondTime = new TimeReal();
        secondTime.process(bytes, position + i , generation);
        i += secondTime.getCount();

        thirtyFiveByteField = new ThirtyFiveByteField();
        thirtyFiveByteField.process(bytes, position +i, generation);
        i += thirtyFiveByteField.getCount();

        text = new TextField35();
        text.process(bytes, position +i, generation);
        i += text.getCount();

        driverInfo = new DriverInfoBlock();
        driverInfo.process(bytes, position +i, generation);
        i += driverInfo.getCount();
    }

}
