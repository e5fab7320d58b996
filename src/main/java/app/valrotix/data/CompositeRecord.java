/*
 * Parses a TimeReal, a single byte, two 3-byte values and an OptionalInt24 back to back, each
 * starting where the previous part's getCount ends.
 */
package app.valrotix.data;

import app.valrotix.data2.OptionalInt24;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class CompositeRecord implements Processor {

	protected TimeReal firstPart;
	protected SingleByteRecord secondPart;
	protected DualThreeByteRecord thirdPart;
	protected OptionalInt24 fourthPart;


	@Override
	public int getCount() {
		// Sums the counts of the parts, so process must run first to create them.
		return firstPart.getCount() + secondPart.getCount() + thirdPart.getCount() + fourthPart.getCount();
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		firstPart = new TimeReal();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new SingleByteRecord();
		secondPart.process(buf, o, g);
		o+=secondPart.getCount();
		thirdPart = new DualThreeByteRecord();
		thirdPart.process(buf, o, g);
		o+=thirdPart.getCount();
		fourthPart = new OptionalInt24();
		fourthPart.process(buf, o, g);
		o+=fourthPart.getCount();
	}

}
