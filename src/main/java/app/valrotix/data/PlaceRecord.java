/*
 * Parses a CardActivityRecord, a FixedLengthString built with length 16 and a TimeReal in
 * sequence, each starting where the previous one ends. getCount sums the three and needs process
 * to have run first.
 */
package app.valrotix.data;

import app.card.file.CardActivityRecord;
import app.valrotix.data2.FixedLengthString;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class PlaceRecord implements Processor {

	protected CardActivityRecord firstPart;
	protected FixedLengthString secondPart;
	protected TimeReal thirdPart;


	@Override
	public int getCount() {
		return firstPart.getCount() + secondPart.getCount() + thirdPart.getCount();
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		firstPart = new CardActivityRecord();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new FixedLengthString(16);
		secondPart.process(buf, o, g);
		o+=secondPart.getCount();
		thirdPart = new TimeReal();
		thirdPart.process(buf, o, g);
		o+=thirdPart.getCount();
	}

}
