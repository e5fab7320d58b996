/*
 * Decodes a 4-byte header: a 2-byte sequence, then a 1-byte type code and a 1-byte kind, each kept
 * as raw bytes. getCount sums them after process has run.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class RecordHeader implements Processor {
    protected RawBytesRecord sequence; // 2b
    protected RawBytesRecord typeCode; // 1b
    protected RawBytesRecord kind;     // 1b

    @Override
    public int getCount() {
        return sequence.getCount() + typeCode.getCount() + kind.getCount();
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        // 2b
        this.sequence = new RawBytesRecord(2);
        this.sequence.process(data, startOffset, g);
        startOffset += this.sequence.getCount();

        this.typeCode = new RawBytesRecord(1);
        this.typeCode.process(data, startOffset, g);
        startOffset += this.typeCode.getCount();

        this.kind = new RawBytesRecord(1);
        this.kind.process(data,startOffset, g);
    }

    /**
     * Prints the parts in reverse of their byte order: kind/typeCode/sequence.
     */
    @Override
    public String toString() {
        return kind + "/" + typeCode + "/" + sequence;
    }
}
