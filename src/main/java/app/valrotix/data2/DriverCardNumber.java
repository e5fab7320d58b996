/*
 * Reads a 14-character ASCII card number, then the RepIndex and RenIndex from the base class right
 * after it; getCount adds 14 to the base size.
 */
package app.valrotix.data2;

import java.io.UnsupportedEncodingException;
import valrotix.data.Generation;
import valrotix.util.LoggerFactory;

/**
 * Clase que contiene el Driver Card Number.
 */
public class DriverCardNumber extends RepRenIndex {

	protected String cardNumber;

	@Override
    public int getCount() {
        return super.getCount() + 14;
    }

    public void setCardNumber(String cardNumber) {
		// Null is accepted; any non-null value must be exactly 14 characters.
		if (cardNumber == null || cardNumber.length() == 14) {
			this.cardNumber = cardNumber;
		} else {
			throw new IllegalArgumentException(
					"CardNumberDriver identification length must be 14");
		}
	}

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		try {
			// The length check comes before decoding, so a short buffer fails with a clear
			// message.
			if (buffer.length - offset < 14) {
				throw new IllegalArgumentException(
						"CardNumberDriver identification length must be 14");
			}
			setCardNumber(new String(buffer, offset, 14, "ASCII"));
		} catch (UnsupportedEncodingException e) {
            LoggerFactory.getInstance().logError(e);
		}

		// Skips the number so that the base class reads the two index fields from the bytes that
		// follow.
		offset += 14;
		super.process(buffer, offset, generation);
	}

	@Override
	public String getIdentifier() {
		return getCardNumber();
	}

	public String getCardNumber() {
		return cardNumber;
	}
	
	@Override
	public String toString() {
	    return cardNumber + " " + super.toString();
	}
}
