/*
 * Reads a cyclic data area. It begins with two 2-byte fields, a value kept in type and a pointer
 * into the area, and then walks ActivityBlocks backwards from the pointer. A block that would
 * cross the end of the area is rebuilt in a temporary buffer from the tail and the head of the
 * area. The walk stops at the position equal to the area start plus type, at a block whose step is
 * zero, or once the summed steps cover the area; blocks are stored in the order reached.
 */
package app.card.file;

import java.util.ArrayList;
import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class DriverActivityRecord implements Processor {

    protected int type, pointer, dataSize;

    protected List<ActivityBlock> records;

    

    /**
     * Folds an index back into the range from offset up to totalSize: past the end it restarts
     * from offset, and below offset it counts back from totalSize. With offset 10 and totalSize
     * 50, 52 gives 12 and 8 gives 48; only indexes within one span of the range are folded.
     */
    private int wrapIndex(int i, int offset, int totalSize) {
		if (i >= totalSize) {
			return offset + (i - totalSize);
		} else if (i < offset) {
			return totalSize - (offset-i);
		} else {
			return i;
		}
	}

	@Override
    public int getCount() {
        // data area plus the two 2-byte fields in front of it
        return dataSize + 4;
    }

    /**
     * dataLength covers the two header fields plus the area. It must be at least 4 and fit in
     * bytes, and at least 24 bytes must follow offset whatever dataLength is.
     */
    public void parseRecords(byte[] bytes, int offset, int dataLength, Generation generation){
        if (bytes.length - offset < 24) {
            throw new IllegalArgumentException("CardEventRecord length must be " + 24);
        }
        if (dataLength < 4 || bytes.length - offset < dataLength) {
            throw new IllegalArgumentException("CardDriverActivity length must be " + dataLength);
        }
    	type = DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        pointer = DataUtils.bytesToInt(bytes, offset, 2);
        offset += 2;
        // offset now points at the area start; with dataLength 1004, dataSize is 1000 and
        // highOffset is offset + 1000, the same end later passed to wrapIndex.
        int highOffset = offset + dataLength - 4;
        dataSize = dataLength - 4;
        // pointer is relative to the area start and has to fall inside the area.
        if (pointer >= dataSize) {
            throw new IllegalArgumentException("CardDriverActivity: pointer out of range " + pointer);
        }
        records = new ArrayList<ActivityBlock>();
        int point = pointer;
        int position = offset + point;
        // The first block's length is read from the bytes at pointer+2 and pointer+3, each wrapped
        // on its own, so a pair that straddles the end takes its second byte from the area start.
        int position2 = wrapIndex((point + (offset + 2)), offset, offset+dataSize);
        int position3 = wrapIndex((point + (offset + 3)), offset, offset+dataSize);
        byte buff[] = new byte[] { bytes[position2], bytes[position3] };
        int lastBlockLength = DataUtils.bytesToInt(buff, 0, buff.length);

        boolean firstCall;
        boolean lastCall;
        int walked = 0;
        // the data area is cyclic: blocks are read backwards from the pointer, wrapping at its ends
        while (true) {
            // true when the walk has reached the area start plus type, which makes this block the
            // last one.
            firstCall = position == (type+offset);

            ActivityBlock activityBlock = new ActivityBlock();
            // If the block at position, lastBlockLength + 4 bytes long, would pass highOffset, it
            // is copied in two parts. With highOffset 1105, position 1100 and lastBlockLength 10,
            // the 14-byte buffer gets 5 bytes from the tail and 9 from the area start.
            if (position + lastBlockLength + 2 + 2 > highOffset) {
                byte[] buffer = new byte[lastBlockLength + 4];
                int len = highOffset-position;
                System.arraycopy(bytes, position, buffer, 0, len);
                System.arraycopy(bytes, offset, buffer, len, buffer.length - len);
                activityBlock.process(buffer, 0, generation);
            } else {
                activityBlock.process(bytes, position, generation);
            }
            // The next position steps back by this block's first field and wraps into the area, so
            // the walk can continue from the end.
            position = wrapIndex((position - activityBlock.getTypeValue()), offset, highOffset);
            records.add(activityBlock);
            walked += activityBlock.getTypeValue();
            // walked adds up the steps, so the walk stops after at most one lap; a zero step stops
            // it too, because position would not move.
            lastCall = firstCall || activityBlock.getTypeValue() == 0 || walked >= dataSize;
            if (lastCall) {
                break;
            }
            // The step just taken becomes the length used for the next block's wrap test.
            lastBlockLength = activityBlock.getTypeValue();
        }
    }
    

    /**
     * Always throws, because parseRecords needs the data length.
     */
    @Override
    @Deprecated
    public void process(byte[] bytes, int offset, Generation generation) {
        throw new IllegalArgumentException("CardDriverActivity: legnth needed");
    }

	public List<ActivityBlock> getRecords() {
		return records;
	}

}
