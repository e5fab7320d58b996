/*
 * Reads a one-byte slot status after the sized-record prefix, and toString maps the known values 0
 * to 4 to names.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

/**
 * Clase para el estado de las ranuras de la tarjeta (CardSlotsStatus)
 */
public class CardSlotsStatus extends AbstractSizedRecord {

    protected int slotsStatus;

    @Override
    public int getCount() {
    	if (header == null) {
    		// Without a header, the record is exactly the one status byte.
    		return 1;
    	} else {
    		return super.getCount() + body.getValue() * recordCount;
    	}
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
    	super.process(buffer, offset, generation);
    	offset += super.getCount();
    	// A second-generation record with no entries carries no byte, so the status defaults to 0,
    	// which is shown as NO_CARD_INSERTED.
    	if (Generation.SECOND.equals(generation) && recordCount == 0) {
    		slotsStatus = 0;
    	} else {
			if (buffer.length - offset < 1) {
				throw new IllegalArgumentException(
						"CardSlotsStatus length must be 1");
			} else {
				// Read unsigned, so 0xFF gives 255, which toString reports as UNKNOW.
				slotsStatus = DataUtils.toUnsignedInt(buffer[offset]);
			}
    	}
    }

	public int getSlotsStatus() {
		return slotsStatus;
	}
	
	@Override
	public String toString() {
		switch (getSlotsStatus()) {
			case 0:
				return "NO_CARD_INSERTED";
			case 1:
				return "DRIVER_CARD_INSERTED";
			case 2:
				return "CENTRO_ENSAYO_INSERTED";
			case 3:
				return "CONTROL_CARD_INSERTED";
			case 4:
				return "COMPANY_CARD_INSERTED";
			default:
				return "UNKNOW";
		}
	}
}
