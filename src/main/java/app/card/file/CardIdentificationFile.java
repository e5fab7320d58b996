/*
 * Decodes card identification whose card-number field depends on the card's equipment type, so
 * callers use parseWithType; process always throws. The fields are read back to back: a nation
 * value, a card number, a 35-byte field, then three TimeReal values. getCount sums them and needs
 * parseWithType to have run.
 */
package app.card.file;

import app.valrotix.data2.DriverCardNumber;
import app.valrotix.data2.EquipmentType;
import app.valrotix.data2.NationNumeric;
import app.valrotix.data2.OwnerCardNumber;
import app.valrotix.data2.RepRenIndex;
import app.valrotix.data2.ThirtyFiveByteField;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardIdentificationFile implements  Processor {
    protected NationNumeric identification;
    protected RepRenIndex cardType;
    protected ThirtyFiveByteField holderInfo;
    protected TimeReal issuingAuthority;
    protected TimeReal issueDate;
    protected TimeReal expiryDate;

    @Override
    public int getCount() {
        return identification.getCount() + cardType.getCount() + holderInfo.getCount()
                + issuingAuthority.getCount() + issueDate.getCount() + expiryDate.getCount();
    }

    @Override
    @Deprecated
    public void process(byte[] bytes, int startOffset, Generation g) {
        throw new IllegalArgumentException("CardIdentification: CardType needed");
    }

    /**
     * offset is a local copy advanced by each field's count; nothing is returned, so results are
     * read through the getters.
     */
    public void parseWithType(byte[] bytes, int offset, EquipmentType card, Generation g) {
        identification = new NationNumeric();
        identification.process(bytes, offset, g);
        offset += identification.getCount();

        // Equipment type 1 selects DriverCardNumber, and any other value selects OwnerCardNumber;
        // both are held as RepRenIndex.
        if (1 == card.getEquipmentType()) {
            this.cardType = new DriverCardNumber();
        } else {
            this.cardType = new OwnerCardNumber();
        }
        cardType.process(bytes, offset, g);
        offset += cardType.getCount();

        holderInfo = new ThirtyFiveByteField();
        holderInfo.process(bytes, offset, g);
        offset += holderInfo.getCount();

        issuingAuthority = new TimeReal();
        issuingAuthority.process(bytes, offset, g);
        offset += issuingAuthority.getCount();

        issueDate = new TimeReal();
        issueDate.process(bytes, offset, g);
        offset += issueDate.getCount();

        expiryDate = new TimeReal();
        expiryDate.process(bytes, offset, g);
    }

    public NationNumeric getIdentification() {
        return identification;
    }

    public RepRenIndex getCardType() {
        return cardType;
    }

    /**
     * Builds "identification-cardType from issueDate to expiryDate"; before parsing, each part
     * prints as null.
     */
    @Override
    public String toString() {
        return identification + "-" + cardType + " from " + issueDate + " to " + expiryDate;
    }
}
