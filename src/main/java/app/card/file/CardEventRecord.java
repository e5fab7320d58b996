/*
 * Decodes one event record of fixed size: 31 bytes for the first generation and 48 otherwise,
 * including a null generation. The record is read as back-to-back sub-fields ending in a 2-byte
 * sequence. The size is fixed in the constructor and getCount reports it whatever the sub-fields
 * consume, so CardEventList can step by whole slots.
 */
package app.card.file;

import app.valrotix.data2.OptionalInt24;
import app.valrotix.data2.SummaryRecord;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardEventRecord implements Processor {

    protected int recordSize;               // 31b|48b
    protected OptionalInt24 eventBegin;
    protected OptionalInt24 eventEnd;
    protected TimeReal registration;
    protected TimeReal distance;
    protected SummaryRecord data;
    protected RawBytesRecord sequence;      // 2b

    public CardEventRecord(Generation g) {
        this.recordSize = recordSizeFor(g);
    }

    public static int recordSizeFor(Generation g) {
        return Generation.FIRST.equals(g) ? 31 : 48;
    }

    @Override
    public int getCount() {
        return recordSize;
    }

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        // Checks against the whole array, so the record must end at or before bytes.length.
        if (bytes.length - startOffset < recordSize) {
            throw new IllegalArgumentException("CardEventData length must be " + recordSize);
        }

        this.eventBegin = new OptionalInt24();
        this.eventBegin.process(bytes, startOffset, g);
        startOffset += this.eventBegin.getCount();

        this.eventEnd = new OptionalInt24();
        this.eventEnd.process(bytes, startOffset, g);
        startOffset += this.eventEnd.getCount();

        this.registration = new TimeReal();
        this.registration.process(bytes, startOffset, g);
        startOffset += this.registration.getCount();

        this.distance = new TimeReal();
        this.distance.process(bytes, startOffset, g);
        startOffset += this.distance.getCount();

        this.data = new SummaryRecord();
        this.data.process(bytes, startOffset, g);
        startOffset += this.data.getCount();

        // 2b
        this.sequence = new RawBytesRecord(2);
        this.sequence.process(bytes, startOffset, g);
    }

    /**
     * CardEventList treats a null timestamp on this value as an empty slot and leaves the record
     * out.
     */
    public TimeReal getVehicleRegistration()
    {
        return registration;
    }
}
