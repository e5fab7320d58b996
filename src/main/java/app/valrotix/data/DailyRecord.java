/*
 * Parses a TimeReal, an EmptyRecord, a 2-byte integer and a FourByteField in order.
 */
package app.valrotix.data;

import app.card.file.EmptyRecord;
import app.valrotix.data2.FourByteField;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class DailyRecord implements Processor {

	protected TimeReal firstPart;
	protected EmptyRecord secondPart;
	protected FourByteField thirdPart;


	@Override
	public int getCount() {
		// No field holds the 2-byte integer, so a literal 2 stands for it between the EmptyRecord
		// and the FourByteField.
		return firstPart.getCount() + secondPart.getCount() + 2 + thirdPart.getCount();
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		firstPart = new TimeReal();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new EmptyRecord();
		secondPart.process(buf, o, g);
		o+=secondPart.getCount();
		DataUtils.bytesToInt(buf,o,2);
		o+=2;
		thirdPart = new FourByteField();
		thirdPart.process(buf, o, g);
		o+=thirdPart.getCount();
	}

}
