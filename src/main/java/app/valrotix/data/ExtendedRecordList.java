/*
 * List of ExtendedRecord entries behind a 2-byte record counter, parsed by AbstractRecordList.
 */
package app.valrotix.data;

import valrotix.data.Generation;

public class ExtendedRecordList extends AbstractRecordList<ExtendedRecord> {

	public ExtendedRecordList() { super(2); }

	@Override
	protected ExtendedRecord createRecord(Generation g) { return new ExtendedRecord(); }
}
