/*
 * Reads a 13-character ASCII owner number, then a OneValueField right after it, and then the
 * RepIndex and RenIndex that the base class handles.
 */
package app.valrotix.data2;

import java.io.UnsupportedEncodingException;
import valrotix.data.Generation;
import valrotix.util.LoggerFactory;

/**
 * Clase que contiene el Owner Card Number.
 */
public class OwnerCardNumber extends RepRenIndex {

	protected String ownerNumber;
	protected OneValueField ownerBlock;

	@Override
    public int getCount() {
		// Reports a fixed 14 bytes ahead of the index fields, whatever ownerBlock.getCount
		// returns.
		return super.getCount() + 14;
	}

    public void setOwnerNumber(String ownerNumber) {
        // Null passes; a non-null number must be exactly 13 characters.
        if (ownerNumber == null || ownerNumber.length() == 13) {
            this.ownerNumber = ownerNumber;
        } else {
            throw new IllegalArgumentException(
                    "CardNumberOwner identification length must be 13");
        }
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
        try {
            // Requires 14 bytes although only 13 are decoded, so the check also covers one byte of
            // the field that follows.
            if (buffer.length - offset < 14) {
                throw new IllegalArgumentException(
                        "CardNumberOwner identification length must be 13");
            }
            setOwnerNumber(new String(buffer, offset, 13, "ASCII"));
        } catch (UnsupportedEncodingException e) {
            LoggerFactory.getInstance().logError(e);
        }

        // Moves past the 13 decoded characters so that ownerBlock starts at the next byte.
        offset += 13;
        ownerBlock = new OneValueField();
        ownerBlock.process(buffer, offset, generation);
        // Advances by the field's own size so that the base class reads its indexes from the right
        // place.
        offset += ownerBlock.getCount();
        super.process(buffer, offset, generation);
    }

	@Override
	public String getIdentifier() {
		return getOwnerNumber();
	}

	public OneValueField getOwnerBlock() {
		return ownerBlock;
	}

	public String getOwnerNumber() {
		return ownerNumber;
	}
	
    @Override
    public String toString() {
        return ownerNumber + " " + super.toString();
    }
}
