/*
 * Parses a counted list of same-type records from a byte buffer, with a subclass supplying each
 * record through createRecord. Second-generation data starts with a one-byte header and a 2-byte
 * per-record length before the counter, while other generations start at the counter. process must
 * run before getCount, which reads the fields process sets.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecordList<T extends Processor> implements Processor {

	protected OneByteField header;
	protected int recordCount;
	protected SizedIntValue lengthField;
	protected List<T> records;
	protected final int recordLengthBytes;

	/**
	 * Called once per record inside process, with the parse generation, so subclasses may pick a
	 * record type per generation.
	 */
	protected abstract T createRecord(Generation g);

	public AbstractRecordList(int recordLengthBytes) {
		this.recordLengthBytes = recordLengthBytes;
		if(recordLengthBytes<=0) throw new RuntimeException("noOfRecordsLength must be > 0");
	}

	@Override
	public int getCount() {
		if (header == null) {
			int sum = this.recordLengthBytes;
			for (T record : records) {
				sum += record.getCount();
			}
			return sum;
		} else {
			// The size comes from the declared record length, e.g. 1 + 2 + 2 + 3*10 = 35 for three
			// 10-byte records.
			return header.getSize() + lengthField.getCount() + recordLengthBytes + recordCount*lengthField.getValue();
		}
	}

	@Override
	public void process(byte buf[], int pos, Generation g) {
		if (Generation.SECOND.equals(g)) {
			header = new OneByteField();
			header.parse(buf, pos);
			pos+=header.getSize();
			lengthField = new SizedIntValue(2);
			lengthField.process(buf, pos, g);
			pos+=lengthField.getCount();
		} else {
			header = null;
			lengthField=null;
		}
		this.recordCount = DataUtils.bytesToInt(buf,pos,recordLengthBytes);
		pos+=recordLengthBytes;
		records = new ArrayList<T>(recordCount);
		for (int i = 0; i < recordCount; i++) {
			T rec = createRecord(g);
			rec.process(buf, pos, g);
			// first generation records are sized by their content, later ones by the length field
			pos += Generation.FIRST.equals(g)?rec.getCount():lengthField.getValue();
			records.add(rec);
		}
	}
}
