/*
 * Parses an equipment type, a nation code and a card number whose class depends on the equipment
 * type, followed for the second generation by an optional reserved byte. getCount adds that byte
 * only when it was read.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import app.valrotix.data.ReservedSingleByte;

public class DriverInfoBlock implements Processor {

    protected EquipmentType header;

    protected NationNumeric summary;

    protected RepRenIndex detail;

    protected ReservedSingleByte signature;

    /**
     * When true, the second-generation trailing byte is not read; the no-argument constructor sets
     * it to false.
     */
    protected boolean noSignature;

    public DriverInfoBlock() {
        this(false);
    }

    public DriverInfoBlock(boolean noSignature) {
        this.noSignature = noSignature;
    }

    @Override
    public int getCount() {
        return header.getCount() + summary.getCount() + detail.getCount()
                + (signature == null ? 0 : signature.getCount());
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        header = new EquipmentType();
        header.process(bytes, offset, generation);
        offset += header.getCount();
        summary = new NationNumeric();
        summary.process(bytes, offset, generation);
        offset += summary.getCount();
        // Equipment type 1 selects a DriverCardNumber and any other value an OwnerCardNumber; both
        // are handled as RepRenIndex.
        detail = header.getEquipmentType() == 1 ? (RepRenIndex) new DriverCardNumber()
                : new OwnerCardNumber();
        detail.process(bytes, offset, generation);
        offset += detail.getCount();
        // First-generation data never reads the reserved byte, so signature stays null and
        // getCount leaves it out.
        if (Generation.SECOND.equals(generation) && !noSignature) {
            signature = new ReservedSingleByte();
            signature.process(bytes, offset, generation);
            offset += signature.getCount();
        }
    }

    public NationNumeric getSummary() {
        return summary;
    }

    public RepRenIndex getDetail() {
        return detail;
    }

    public EquipmentType getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return getHeader().toString() + "-" + getSummary().getNationCode() + "-" + getDetail().toString();
    }
}
