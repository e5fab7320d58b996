/*
 * Parses two structures back to back after a header with identifier 0x520: a
 * CardIdentificationFile read according to the given EquipmentType, then a CardVehicleRecord.
 * Callers must use parseWithIcc, because process cannot supply the type and always throws.
 */
package app.card.file;

import app.valrotix.data2.EquipmentType;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class EFIdentification extends EFBaseRecord {

    protected CardIdentificationFile identity;

    protected CardVehicleRecord cardInfo;

    /**
     * Always throws, because the card type cannot be passed through this signature.
     */
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("EFIdentification: CardType needed");
    }

    public void parseWithIcc(byte[] bytes, int offset, EquipmentType cardType, Generation generation) {
        int identificator = DataUtils.bytesToInt(bytes, offset, 2);
        if (identificator != 0x520) {
            throw new IllegalArgumentException("EFIdentification: invalid identificator");
        }
        int fileSize = DataUtils.bytesToInt(bytes, offset + 3, 2);
        offset += 5;
        onIndexChanged(offset);
        setDataLength(fileSize);
        identity = new CardIdentificationFile();
        identity.parseWithType(bytes, offset, cardType, generation);
        // identity.getCount, taken after parsing, decides where cardInfo starts, so cardInfo
        // depends on how many bytes identity consumed.
        offset += identity.getCount();
        cardInfo = new CardVehicleRecord();
        cardInfo.process(bytes, offset, generation);
    }
    
    public CardIdentificationFile getIdentity() {
		return identity;
	}

	public CardVehicleRecord getCardInfo() {
		return cardInfo;
	}

}
