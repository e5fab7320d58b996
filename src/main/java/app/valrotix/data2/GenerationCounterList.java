/*
 * Record list of dated text records that passes 1 to the base list for the first generation and 2
 * for any other generation, including null.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class GenerationCounterList extends AbstractRecordList<DatedTextRecord> {

	public GenerationCounterList(Generation g) {
		super(
		Generation.FIRST.equals(g) ? 1 : 2
				);
	}

	@Override
	protected DatedTextRecord createRecord(Generation g) {
		return new DatedTextRecord();
	}

}
