/*
 * Parses a fixed sequence: CountryCode, IncidentType, two TimeReal values, four DriverInfoBlock
 * entries and a ReservedByte, then a PrefixedBytesRecord for second generation only. Two of the
 * parts use parse and getSize rather than process and getCount, so both styles are mixed when
 * moving the offset and summing the size. Each part begins at the offset where the previous one
 * ended.
 */
package app.valrotix.data2;

import app.valrotix.data.PrefixedBytesRecord;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class DriverActivityRecord implements Processor {

	protected CountryCode cardIdentity;
	protected IncidentType drivingLicense;
	protected TimeReal startTime;           // 4
	protected TimeReal endTime;             // 4
	protected DriverInfoBlock activityA;
	protected DriverInfoBlock activityB;
	protected DriverInfoBlock activityC;
	protected DriverInfoBlock activityD;
	protected ReservedByte controlBlock;        // 1
    /**
     * Set only when process runs for second generation.
     */
    protected PrefixedBytesRecord sessionBlock;

	@Override
    public int getCount() {
        // Valid only after process; sessionBlock is added only when it is non-null.
        int result = cardIdentity.getCount() + drivingLicense.getSize() +
        startTime.getCount() + endTime.getCount() +
        activityA.getCount() + activityB.getCount() +
        activityC.getCount() + activityD.getCount() +
        controlBlock.getSize();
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

		// ReservedByte.parse reads one byte without storing it; only its size of 1 matters for the
		// offset.
		controlBlock = new ReservedByte();
		controlBlock.parse(buffer, offset, generation);
		offset += controlBlock.getSize();

        // Only second-generation data carries the trailing prefixed bytes; for first generation
        // the record ends after the reserved byte.
        if (Generation.SECOND.equals(generation)) {
            sessionBlock = new PrefixedBytesRecord();
            sessionBlock.process(buffer, offset, generation);
            int length = sessionBlock.getCount();
        }
	}
}
