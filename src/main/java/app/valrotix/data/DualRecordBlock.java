/*
 * Parses a TimeReal, two DriverInfoBlock parts and a CompositeRecord one after another, advancing
 * the offset by each part's getCount.
 */
package app.valrotix.data;

import app.valrotix.data2.DriverInfoBlock;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class DualRecordBlock implements Processor {

    protected TimeReal firstPart;
    protected DriverInfoBlock secondPart;
	protected DriverInfoBlock thirdPart;
	protected CompositeRecord fourthPart;


    @Override
    public int getCount() {
        // Needs process to have run, and the last term includes all four of the CompositeRecord's
        // nested fields.
        return firstPart.getCount() + secondPart.getCount() + thirdPart.getCount() + fourthPart.getCount();
    }

    @Override
    public void process(byte buf[], int o, Generation g) {
		firstPart = new TimeReal();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new DriverInfoBlock();
		secondPart.process(buf, o, g);
        o+=secondPart.getCount();
		thirdPart = new DriverInfoBlock();
        thirdPart.process(buf, o, g);
        o+=thirdPart.getCount();
		fourthPart = new CompositeRecord();
		fourthPart.process(buf, o, g);
		o+=fourthPart.getCount();
    }

}
