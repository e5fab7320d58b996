/*
 * Parses a fixed 46-byte record as a sequence: ControlType, TimeReal, DriverInfoBlock,
 * SummaryRecord, then two more TimeReal values, each moving offset on by its own getCount. Callers
 * must use parseRecord, because process always throws.
 */
package app.card.file;

import app.valrotix.data2.ControlType;
import app.valrotix.data2.DriverInfoBlock;
import app.valrotix.data2.SummaryRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class ControlActivityRecord implements Processor {

    protected ControlType header;

    protected TimeReal lastDownload;

    protected DriverInfoBlock cardNumber;

    protected SummaryRecord vehicleRecord;

    protected TimeReal firstDate;

    protected TimeReal lastDate;


    /**
     * A constant 46, so the length check can use it before any field has been parsed.
     */
    @Override
    public int getCount() {
        return 46;
    }

    public void parseRecord(byte[] bytes, int offset, int maxOffset, Generation generation) {
        // Fields are assigned in order, so an exception from a later part leaves the earlier
        // fields of this call already set.
        if (bytes.length - offset < getCount()) {
            throw new IllegalArgumentException("CardControlActivityDataRecord length must be " + getCount());
        }
        header = new ControlType();
        header.process(bytes, offset, generation);
        offset += header.getCount();
        lastDownload = new TimeReal();
        lastDownload.process(bytes, offset, generation);
        offset += lastDownload.getCount();
        cardNumber = new DriverInfoBlock(true);
        cardNumber.process(bytes, offset, generation);
        offset += cardNumber.getCount();
        vehicleRecord = new SummaryRecord();
        vehicleRecord.process(bytes, offset, generation);
        offset += vehicleRecord.getCount();
        firstDate = new TimeReal();
        firstDate.process(bytes, offset, generation);
        offset += firstDate.getCount();
        lastDate = new TimeReal();
        lastDate.process(bytes, offset, generation);
    }


    /**
     * Always throws IllegalArgumentException, so this record can only be read through parseRecord
     * with its extra bound.
     */
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("CardControlActivityDataRecord: maxOffset needed");
    }

}
