/*
 * Parses a timed record made of ten consecutive sections followed by a payload handled by the base
 * class. process reads the sections in a fixed order, each starting where the previous one's count
 * ends, then hands the remaining offset to processPayload. getSize is valid only after process,
 * since it sums the same section counts plus the payload's count from getDelegate. The getters
 * expose sections that the driver file reader uses to build file names.
 */
package app.valrotix.data2;

import valrotix.data.Generation;

public class ActivityRecord extends BaseTimedRecord {

    protected CertificateBlock generalInfo;

    protected CertificateBlock vehicleInfo;

    protected DualGenerationRecord vin;

    protected SummaryBlock registration;

    protected SizedTimeReal currentTime;

    protected TwoTimeBlock downloadablePeriod;

    protected CardSlotsStatus cardSlots;

    protected CardDataBlock lastDownload;

    protected ListOfCardIdentityBlocks sensor;

    protected DriverBlockList extra;

    @Override
    public void process(byte[] bytes, int start, Generation generation) {
        // Passes the block's start offset to the base class before start is advanced through the
        // sections.
        onIndexChanged(start);

        generalInfo = new CertificateBlock();
        generalInfo.process(bytes, start, generation);
        start += generalInfo.getCount();

        vehicleInfo = new CertificateBlock();
        vehicleInfo.process(bytes, start, generation);
        start += vehicleInfo.getCount();

        vin = new DualGenerationRecord();
        vin.process(bytes, start, generation);
        start += vin.getCount();

        registration = new SummaryBlock();
        registration.process(bytes, start, generation);
        start += registration.getCount();

        currentTime = new SizedTimeReal();
        currentTime.process(bytes, start, generation);
        start += currentTime.getCount();

        downloadablePeriod = new TwoTimeBlock();
        downloadablePeriod.process(bytes, start, generation);
        start += downloadablePeriod.getCount();

        cardSlots = new CardSlotsStatus();
        cardSlots.process(bytes, start, generation);
        start += cardSlots.getCount();

        lastDownload = new CardDataBlock();
        lastDownload.process(bytes, start, generation);
        start += lastDownload.getCount();

        // The two list sections take the generation in their constructor as well as in process.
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
     * Returns the byte length of the whole block, which the driver file reader adds to its offset
     * to find the next tag; leaving a section out of this sum would misalign every later block.
     */
    public int getSize() {
        return generalInfo.getCount() + vehicleInfo.getCount() + vin.getCount() + registration.getCount()
                + currentTime.getCount() + downloadablePeriod.getCount() + cardSlots.getCount()
                + lastDownload.getCount() + sensor.getCount() + extra.getCount() + getDelegate().getCount();
    }

    public CardSlotsStatus getCardSlots() {
        return cardSlots;
    }

    public SizedTimeReal getCurrentTime() {
        return currentTime;
    }

    public DualGenerationRecord getVin() {
        return vin;
    }

    public SummaryBlock getRegistration() {
        return registration;
    }

    public CardDataBlock getLastDownload() {
        return lastDownload;
    }

    public TwoTimeBlock getDownloadablePeriod() {
        return downloadablePeriod;
    }
}
