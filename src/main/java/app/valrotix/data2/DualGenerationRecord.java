/*
 * Wraps an extended card number that the second generation prefixes with a sized record header,
 * which is parsed first so that its byte count can move the offset.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;

public class DualGenerationRecord extends AbstractSizedRecord {

	protected ExtendedCardNumber legacyRecord;

	@Override
	public int getCount() {
		// No header was parsed, so the size is the card number's alone.
		if (header == null)
			return legacyRecord.getCount();
		else
			return super.getCount() + body.getValue() * recordCount;
	}

	@Override
	public void process(byte[] data, int offset, Generation g) {
		legacyRecord = new ExtendedCardNumber();
		// second generation data is preceded by the sized record header
		if (Generation.SECOND.equals(g)) {
			super.process(data, offset, g);
			offset += super.getCount();
		}
		legacyRecord.process(data, offset, g);
	}

	public String getText() {
		return legacyRecord.getValue();
	}

	@Override
	public String toString() {
		return this.legacyRecord.toString();

	}


}
