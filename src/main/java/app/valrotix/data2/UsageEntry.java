/*
 * Parses a driver information block followed by a nation and region record; the second starts
 * where the first's count ends, and getCount adds both, so it needs process to have run first.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class UsageEntry implements Processor {

    protected DriverInfoBlock driverInfo;

    protected NationRegionRecord vehicle;

    @Override
    public int getCount() {
        return driverInfo.getCount() + vehicle.getCount();
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        driverInfo = new DriverInfoBlock();
        driverInfo.process(bytes, offset, generation);
        offset += driverInfo.getCount();
        vehicle = new NationRegionRecord();
        vehicle.process(bytes, offset, generation);
    }
}
