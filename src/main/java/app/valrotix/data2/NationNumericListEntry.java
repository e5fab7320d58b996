/*
 * Lists two-byte values, passing a fixed 2 to the base list; the generation never changes the
 * records created.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class NationNumericListEntry extends AbstractRecordList<TwoByteValue> {

	public NationNumericListEntry() {
		super(2);
	}

	@Override
	protected TwoByteValue createRecord(Generation g) {
		return new TwoByteValue();
	}

}
