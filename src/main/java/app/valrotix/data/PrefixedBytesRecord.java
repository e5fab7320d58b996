/*
 * Parses an EmptyRecord and copies the next 3 bytes into a new array. Its size is the
 * EmptyRecord's count plus 3, so it depends on how much EmptyRecord consumes.
 */
package app.valrotix.data;

import app.card.file.EmptyRecord;
import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * 3 raw bytes, preceded by an EmptyRecord
 */
public class PrefixedBytesRecord implements Processor {

	protected EmptyRecord header;
    protected byte[] data;

	@Override
	public int getCount() { return header.getCount()+ data.length; }

	@Override
	public void process(byte buf[], int o, Generation g) {
		this.header = new EmptyRecord();
		this.header.process(buf, o, g);
		o+=header.getCount();
		this.data = new byte[3];
		System.arraycopy(buf,o,this.data,0,data.length);
		o+=data.length;
	}

}
