/*
 * List of DualRecordBlock entries behind a 2-byte record counter, parsed by AbstractRecordList.
 */
package app.valrotix.data;

import valrotix.data.Generation;

public class DualRecordBlockList extends AbstractRecordList<DualRecordBlock> {

	public DualRecordBlockList() { super(2); }

	@Override
	protected DualRecordBlock createRecord(Generation g) { return new DualRecordBlock(); }

}
