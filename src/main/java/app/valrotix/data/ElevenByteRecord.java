/*
 * Parses an EquipmentType and then a 10-byte ByteSegmentRecord.
 */
package app.valrotix.data;

import app.valrotix.data2.EquipmentType;
import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * Fixed 11-byte record
 */
public class ElevenByteRecord implements Processor {

	protected EquipmentType firstPart;
	protected ByteSegmentRecord secondPart;


	@Override
	public int getCount() {
		// This constant matches the parsed span only while EquipmentType takes 1 byte next to the
		// 10-byte segment.
		return 11;
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		firstPart = new EquipmentType();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new ByteSegmentRecord();
		secondPart.process(buf, o, g);
		o+=secondPart.getCount();
	}

}
