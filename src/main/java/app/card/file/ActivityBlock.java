/*
 * Parses one variable-length block: two 2-byte header fields, a TimeReal, a 2-byte RawBytesRecord,
 * a skipped 2-byte field, then TwoByteValue entries up to the end given by the length field. The
 * parsed parts are kept in fields and read back through the getters.
 */
package app.card.file;

import app.valrotix.data2.TimeReal;
import app.valrotix.data2.TwoByteValue;
import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class ActivityBlock implements Processor {

    protected int type, dataLength;

    protected TimeReal header;

    protected RawBytesRecord sequence;

    protected List<TwoByteValue> blocks;

    /**
     * Returns the length field read second in the block, not a count of entries, and stays 0 until
     * process has run.
     */
    @Override
    public int getCount() {
        return dataLength;
    }

    @Override
    public void process(byte[] bytes, int offset, Generation generation) {
        type = DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        dataLength = DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        // dataLength counts from the start of the block
        int maxOffset = dataLength + offset - 4;
        header = new TimeReal();
        header.process(bytes, offset, generation);
        offset+= header.getCount();
        sequence = new RawBytesRecord(2);
        sequence.process(bytes, offset, generation);
        offset+= sequence.getCount();
        // two-byte field that is read but not used
        DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        blocks = new ArrayList<TwoByteValue>();
        // Each TwoByteValue moves offset on by its own count; if the fixed fields already reach
        // maxOffset, no entries are read and blocks stays empty.
        while (offset < maxOffset) {
        	TwoByteValue b = new TwoByteValue();
        	b.process(bytes, offset, generation);
        	blocks.add(b);
        	offset+= b.getCount();
        }
    }

    public List<TwoByteValue> getBlocks() {
		return blocks;
	}

	public int getTypeValue() {
		return type;
	}

	public TimeReal getHeader() {
		return header;
	}
    
    

}
