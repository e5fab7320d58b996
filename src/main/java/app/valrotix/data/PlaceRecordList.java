package app.valrotix.data;

import valrotix.data.Generation;

/**
 * List of PlaceRecord entries with a 2-byte record counter.
 */
public class PlaceRecordList extends AbstractRecordList<PlaceRecord> {

	
	public PlaceRecordList() {
		// Record counter is 2 bytes wide; generation handling lives in AbstractRecordList.
		super(2);
	}

	@Override
	protected PlaceRecord createRecord(Generation g) { return new PlaceRecord(); }
}
