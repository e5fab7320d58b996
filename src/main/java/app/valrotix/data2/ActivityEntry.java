/*
 * Parses one fixed sequence of fields from a byte array: a one-byte code, a one-byte incident
 * type, two time values, two skipped bytes, a driver block and a reserved trailer. process
 * advances the offset by each part's own count, and getCount adds the same counts, so the two
 * methods must stay in step.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class ActivityEntry implements Processor {

    protected CountryCode country;

    protected IncidentType incident;

    protected TimeReal firstCount;

    protected TimeReal secondCount;

    protected DriverInfoBlock driverInfo;

    protected ReservedByte tail;

    @Override
    public int getCount() {
        // The two literal 1s stand for the two bytes that process skips; changing either method
        // without the other shifts every field read after this entry.
        return country.getCount() + incident.getSize() + firstCount.getCount() + secondCount.getCount() + 1 + 1
                + driverInfo.getCount() + tail.getSize();
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // Each part is created fresh, so calling process again replaces all earlier values.
        country = new CountryCode();
        country.process(bytes, offset, generation);
        offset += country.getCount();
        incident = new IncidentType();
        incident.parse(bytes, offset, generation);
        offset += incident.getSize();
        firstCount = new TimeReal();
        firstCount.process(bytes, offset, generation);
        offset += firstCount.getCount();
        secondCount = new TimeReal();
        secondCount.process(bytes, offset, generation);
        offset += secondCount.getCount();
        // one byte read and not kept
        DataUtils.bytesToInt(bytes, offset, 1);
        offset += 1;
        // one byte read and not kept
        DataUtils.bytesToInt(bytes, offset, 1);
        offset += 1;
        driverInfo = new DriverInfoBlock();
        driverInfo.process(bytes, offset, generation);
        offset += driverInfo.getCount();
        tail = new ReservedByte();
        tail.parse(bytes, offset, generation);
        offset += tail.getSize();
    }

}
