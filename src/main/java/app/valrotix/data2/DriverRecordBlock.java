/*
 * Parses a CountryCode, an IncidentType, start and end TimeReal values and four DriverInfoBlock
 * entries in order, and adds a PrefixedBytesRecord at the end only for second generation. It
 * matches the DriverActivityRecord layout, except that no reserved byte sits before the optional
 * tail. Each part is created fresh in process and getCount sums them, so process must run before
 * getCount.
 */
package app.valrotix.data2;

import app.valrotix.data.PrefixedBytesRecord;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class DriverRecordBlock implements Processor {

	protected CountryCode cardIdentity;
	protected IncidentType drivingLicense;
	protected TimeReal startTime;           // 4
	protected TimeReal endTime;             // 4
	protected DriverInfoBlock activityA;
	protected DriverInfoBlock activityB;
	protected DriverInfoBlock activityC;
	protected DriverInfoBlock activityD;
    /**
     * Set only when process runs with second generation; getCount adds it only when it is
     * non-null.
     */
    protected PrefixedBytesRecord sessionBlock;

    @Override
    public int getCount() {
        int result = cardIdentity.getCount() + drivingLicense.getSize() +
        startTime.getCount() + endTime.getCount() +
        activityA.getCount() + activityB.getCount() +
        activityC.getCount() + activityD.getCount();
        if (sessionBlock != null) {
            result += sessionBlock.getCount();
        }
        return result;
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		cardIdentity = new CountryCode();
		cardIdentity.process(buffer, offset, generation);
		offset += cardIdentity.getCount();

		drivingLicense = new IncidentType();
		// IncidentType uses parse and getSize instead of process and getCount.
		drivingLicense.parse(buffer, offset, generation);
		offset += drivingLicense.getSize();

		startTime = new TimeReal();
		startTime.process(buffer, offset, generation);
		offset += startTime.getCount();

		endTime = new TimeReal();
		endTime.process(buffer, offset, generation);
		offset += endTime.getCount();

		activityA = new DriverInfoBlock();
		activityA.process(buffer, offset, generation);
		offset += activityA.getCount();

		activityB = new DriverInfoBlock();
		activityB.process(buffer, offset, generation);
		offset += activityB.getCount();

		activityC = new DriverInfoBlock();
		activityC.process(buffer, offset, generation);
		offset += activityC.getCount();

		activityD = new DriverInfoBlock();
		activityD.process(buffer, offset, generation);
		offset += activityD.getCount();

        // First-generation data ends after the fourth DriverInfoBlock.
        if (Generation.SECOND.equals(generation)) {
            sessionBlock = new PrefixedBytesRecord();
            sessionBlock.process(buffer, offset, generation);
            int length = sessionBlock.getCount();
        }
	}
}
