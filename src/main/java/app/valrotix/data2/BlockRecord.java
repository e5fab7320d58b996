/*
 * Parses a timed block made of one activity-block list followed by the base-class payload;
 * getSize, valid only after process, sums both lengths so the caller can step past the block.
 */
package app.valrotix.data2;

import valrotix.data.Generation;

public class BlockRecord extends BaseTimedRecord {

    protected ActivityBlockList header;

    @Override
    public void process(byte[] bytes, int start, Generation generation) {
        onIndexChanged(start);
        header = new ActivityBlockList();
        header.process(bytes, start, generation);
        start += header.getCount();
        processPayload(bytes, start, generation);
    }

    public int getSize() {
        return header.getCount() + getDelegate().getCount();
    }
}
