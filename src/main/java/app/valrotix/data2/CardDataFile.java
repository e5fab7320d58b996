/*
 * Parses a timed block of card data whose layout depends on the generation. Identity, keys and
 * vehicle block are read for both generations; for the second generation four more lists are read
 * around the vehicle block, and the payload follows last. getSize adds every section that is
 * present and counts null optional sections as zero, so on a freshly built object its result
 * matches the bytes that process consumed.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import app.valrotix.data.EightPartRecordList;
import app.valrotix.data.ExtendedRecordList;
import app.valrotix.data.PlaceRecordList;
import app.valrotix.data.RecordWithFlagList;

public class CardDataFile extends BaseTimedRecord {

    protected CardIdentification cardIdentity;

    protected SizedActivityRecord cardKeys;

    protected PlaceRecordList optionalBlockA;

    protected ListOfPurposeRecords vehicleBlock;

    protected ExtendedRecordList optionalBlockB;

    protected RecordWithFlagList optionalBlockC;

    protected EightPartRecordList optionalBlockD;

    @Override
    public void process(byte[] bytes, int start, Generation generation) {
        onIndexChanged(start);
        cardIdentity = new CardIdentification();
        cardIdentity.process(bytes, start, generation);
        start += cardIdentity.getCount();
        cardKeys = new SizedActivityRecord();
        cardKeys.process(bytes, start, generation);
        start += cardKeys.getCount();
        // Only the second generation carries this list; for the first, parsing goes straight from
        // the keys to the vehicle block.
        if (Generation.SECOND.equals(generation)) {
            optionalBlockA = new PlaceRecordList();
            optionalBlockA.process(bytes, start, generation);
            start += optionalBlockA.getCount();
        }
        else {
            optionalBlockA = null;
        }
        // Read for both generations; its position depends on whether the list above was present.
        vehicleBlock = new ListOfPurposeRecords(generation);
        vehicleBlock.process(bytes, start, generation);
        start += vehicleBlock.getCount();
        // The three remaining lists are present only in second-generation data and follow one
        // another in this order.
        if (Generation.SECOND.equals(generation)) {
            optionalBlockB = new ExtendedRecordList();
            optionalBlockB.process(bytes, start, generation);
            start += optionalBlockB.getCount();
        }
        else {
            optionalBlockA = null;
        }
        if (Generation.SECOND.equals(generation)) {
            optionalBlockC = new RecordWithFlagList();
            optionalBlockC.process(bytes, start, generation);
            start += optionalBlockC.getCount();
        }
        else {
            optionalBlockA = null;
        }
        if (Generation.SECOND.equals(generation)) {
            optionalBlockD = new EightPartRecordList();
            optionalBlockD.process(bytes, start, generation);
            start += optionalBlockD.getCount();
        }
        else {
            optionalBlockA = null;
        }
        // The payload starts after whichever sections were read, so its offset differs between
        // generations.
        processPayload(bytes, start, generation);
    }

    /**
     * Example: a first-generation block built by a new object leaves the four optional lists null,
     * so the sum reduces to identity, keys, vehicle block and payload.
     */
    public int getSize() {
        return cardIdentity.getCount() + cardKeys.getCount() + vehicleBlock.getCount() + getDelegate().getCount()
                + (optionalBlockA == null ? 0 : optionalBlockA.getCount()) + (optionalBlockB == null ? 0 : optionalBlockB.getCount())
                + (optionalBlockC == null ? 0 : optionalBlockC.getCount()) + (optionalBlockD == null ? 0 : optionalBlockD.getCount());
    }
}
