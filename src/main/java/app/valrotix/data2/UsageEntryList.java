/*
 * Record list of UsageEntry items, constructed with 1 for the first generation and 2 for any other
 * generation value.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import app.valrotix.data.AbstractRecordList;

public class UsageEntryList extends AbstractRecordList<UsageEntry> {

	public UsageEntryList(Generation generation) {
		super(Generation.FIRST.equals(generation) ? 1 : 2);
	}

	@Override
	protected UsageEntry createRecord(Generation generation) {
		return new UsageEntry();
	}

}
