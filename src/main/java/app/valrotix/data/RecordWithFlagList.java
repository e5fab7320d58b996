/*
 * List of RecordWithFlag entries behind a 2-byte record counter, parsed by AbstractRecordList.
 */
package app.valrotix.data;

import valrotix.data.Generation;

public class RecordWithFlagList extends AbstractRecordList<RecordWithFlag> {

	public RecordWithFlagList() { super(2); }

	@Override
	protected RecordWithFlag createRecord(Generation g) { return new RecordWithFlag(); }

}
