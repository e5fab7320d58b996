/*
 * List of EightPartRecord entries behind a 2-byte record counter, parsed by AbstractRecordList.
 */
package app.valrotix.data;

import valrotix.data.Generation;

public class EightPartRecordList extends AbstractRecordList<EightPartRecord> {

	public EightPartRecordList() { super(2); }

	@Override
	protected EightPartRecord createRecord(Generation g) { return new EightPartRecord(); }
}
