/*
 * Lists time stamp blocks, passing a fixed 2 to the base list whatever the generation.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

public class NationNumericList extends AbstractRecordList<TimeStampBlock>{

	
	public NationNumericList() {
		super(2);
	}

	@Override
	protected TimeStampBlock createRecord(Generation g) {
		return new TimeStampBlock();
	}
	
}
