/*
 * Reads a fixed identification structure in order: one byte, a CardActivityRecord, an 8-byte
 * field, one byte, a CardSignedRecord and two reserved bytes, each part moving the offset on by
 * its own count.
 */
package app.card.file;

import valrotix.data.Generation;

public class CardIccIdentification {
	
	protected CardActivityRecord iccSerial;

	protected EightByteField manufacturer;

	protected CardSignedRecord sequence;

	protected byte[] reserved;

	
	public void parse(byte[] bytes, int offset, Generation generation) {
		// Only a 25-byte minimum from offset is checked here; the nested parts run their own
		// process calls.
		if (bytes.length - offset < 25) {
			throw new IllegalArgumentException(
					"CardIccIdentification length must be 25");
		}
		byte clockStop = bytes[offset];
		offset++; 
		iccSerial = new CardActivityRecord();
		iccSerial.process(bytes, offset, generation);
		offset += iccSerial.getCount();
		manufacturer = new EightByteField();
		manufacturer.process(bytes, offset, generation);
		offset += manufacturer.getCount();
		byte cardExtended = bytes[offset];
		offset++; 
		sequence = new CardSignedRecord();
		sequence.process(bytes, offset, generation);
		offset += sequence.getCount();
		// The reserved bytes are copied into a new array, so later writes to the input buffer do
		// not reach them.
		reserved = new byte[2];
		System.arraycopy(bytes, offset, reserved, 0, reserved.length);
	}

}
