/*
 * Parses an identification record that extends a sized record with an inherited header. After the
 * header it reads seven fields in order, plus two single-byte items for the second generation
 * only. A second-generation header with recordCount zero ends parsing early and creates the field
 * objects without reading any bytes. getCount sums the seven fields when there is no inherited
 * header, and otherwise uses the size the header declares.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import app.valrotix.data.AbstractSizedRecord;
import app.valrotix.data.FlagByte;
import app.valrotix.data.ReservedSingleByte;
import app.card.file.CardActivityRecord;

public class CardIdentification extends AbstractSizedRecord{

    protected ThirtyFiveByteField fileHeader;

    protected TextField35 cardInfo;

    protected CardNumber cardNumber;

    protected CardActivityRecord issuer;

    protected CounterEntry validity;

    protected TimeReal dataGroup;

    protected DateOrPeriodField keyInfo;

    protected ReservedSingleByte signature;

    protected FlagByte driverInfo;

    @Override
    public int getCount() {
        // The two second-generation single bytes are not part of this header-less sum.
        if (header == null) {
            return fileHeader.getCount() + cardInfo.getCount() + cardNumber.getCount() + issuer.getCount()
                    + validity.getCount() + dataGroup.getCount() + keyInfo.getCount();
        }
        // Example: an inherited count of 5, a body value of 20 and a recordCount of 2 give 5 + 20
        // * 2 = 45.
        return super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        // The inherited process reads the header first, and offset is moved past it so the fields
        // start right after.
        super.process(bytes, offset, generation);
        offset += super.getCount();
        // With no records in a second-generation block, the fields are only constructed, so
        // nothing past the header is read and their contents stay as constructed.
        if (Generation.SECOND.equals(generation) && recordCount == 0) {
            fileHeader = new ThirtyFiveByteField();
            cardInfo = new TextField35();
            cardNumber = new CardNumber();
            issuer = new CardActivityRecord();
            validity = new CounterEntry();
            dataGroup = new TimeReal();
            keyInfo = new DateOrPeriodField(generation);
            signature = new ReservedSingleByte();
            driverInfo = new FlagByte();
            return;
        }
        fileHeader = new ThirtyFiveByteField();
        fileHeader.process(bytes, offset, generation);
        offset += fileHeader.getCount();
        cardInfo = new TextField35();
        cardInfo.process(bytes, offset, generation);
        offset += cardInfo.getCount();
        cardNumber = new CardNumber();
        cardNumber.process(bytes, offset, generation);
        offset += cardNumber.getCount();
        issuer = new CardActivityRecord();
        issuer.process(bytes, offset, generation);
        offset += issuer.getCount();
        validity = new CounterEntry();
        validity.process(bytes, offset, generation);
        offset += validity.getCount();
        dataGroup = new TimeReal();
        dataGroup.process(bytes, offset, generation);
        offset += dataGroup.getCount();
        keyInfo = new DateOrPeriodField(generation);
        keyInfo.process(bytes, offset, generation);
        offset += keyInfo.getCount();
        // Only second-generation data carries these two trailing bytes; for the first generation
        // both stay null.
        if (Generation.SECOND.equals(generation)) {
            signature = new ReservedSingleByte();
            signature.process(bytes, offset, generation);
            offset += signature.getCount();
            driverInfo = new FlagByte();
            driverInfo.process(bytes, offset, generation);
            offset += driverInfo.getCount();
        }
        else {
            signature = null;
            driverInfo = null;
        }
    }

}
