package app.valrotix.data2;

import valrotix.data.Generation;

/**
 * Activity block made of ten sections read back to back, followed by the payload.
 */
public class ActivityRecord extends BaseTimedRecord {

    protected CertificateBlock generalInfo;

    protected CertificateBlock vehicleInfo;

    protected DualGenerationRecord speedInfo;

    protected SummaryBlock summary;

    protected SizedTimeReal eventInfo;

    protected TwoTimeBlock faultInfo;

    protected CardSlotsStatus location;

    protected CardDataBlock calibration;

    protected ListOfCardIdentityBlocks sensor;

    protected DriverBlockList extra;

    @Override
    public void process(byte[] bytes, int start, Generation generation) {
        // The index is recorded at the block start, before any section is read.
        onIndexChanged(start);

        // Each section starts where the previous one ended, so inserting or reordering a section
        // shifts every later offset.
        generalInfo = new CertificateBlock();
        generalInfo.process(bytes, start, generation);
        start += generalInfo.getCount();

        vehicleInfo = new CertificateBlock();
        vehicleInfo.process(bytes, start, generation);
        start += vehicleInfo.getCount();

        speedInfo = new DualGenerationRecord();
        speedInfo.process(bytes, start, generation);
        start += speedInfo.getCount();

        summary = new SummaryBlock();
        summary.process(bytes, start, generation);
        start += summary.getCount();

        eventInfo = new SizedTimeReal();
        eventInfo.process(bytes, start, generation);
        start += eventInfo.getCount();

        faultInfo = new TwoTimeBlock();
        faultInfo.process(bytes, start, generation);
        start += faultInfo.getCount();

        location = new CardSlotsStatus();
        location.process(bytes, start, generation);
        start += location.getCount();

        calibration = new CardDataBlock();
        calibration.process(bytes, start, generation);
        start += calibration.getCount();

        // These two lists take the generation in their constructor because their layout depends on
        // it.
        sensor = new ListOfCardIdentityBlocks(generation);
        sensor.process(bytes, start, generation);
        start += sensor.getCount();

        extra = new DriverBlockList(generation);
        extra.process(bytes, start, generation);
        start += extra.getCount();

        // The payload follows the last section, and getSize counts it through getDelegate.
        processPayload(bytes, start, generation);

    }

    /**
     * Total bytes consumed, which the file reader uses to step to the next block. Valid only after
     * process.
     */
    public int getSize() {
        return generalInfo.getCount() + vehicleInfo.getCount() + speedInfo.getCount() + summary.getCount()
                + eventInfo.getCount() + faultInfo.getCount() + location.getCount() + calibration.getCount()
                + sensor.getCount() + extra.getCount() + getDelegate().getCount();
    }

    public CardSlotsStatus getLocation() {
        return location;
    }

    public SizedTimeReal getEventInfo() {
        return eventInfo;
    }

    public DualGenerationRecord getSpeedInfo() {
        return speedInfo;
    }

    public SummaryBlock getSummary() {
        return summary;
    }

    public CardDataBlock getCalibration() {
        return calibration;
    }

    public TwoTimeBlock getFaultInfo() {
        return faultInfo;
    }
}
