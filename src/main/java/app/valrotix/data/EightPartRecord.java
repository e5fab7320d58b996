/*
 * Parses eight fields in a fixed order: a CountryCode, an IncidentType, two TimeReal values and
 * four DriverInfoBlock parts, each starting where the previous one ends. getCount sums the eight
 * sizes, so it is valid only after process has created every part.
 */
package app.valrotix.data;

import app.valrotix.data2.CountryCode;
import app.valrotix.data2.DriverInfoBlock;
import app.valrotix.data2.IncidentType;
import app.valrotix.data2.TimeReal;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class EightPartRecord implements Processor {

    protected CountryCode firstPart;
    protected IncidentType secondPart;
	protected TimeReal thirdPart;
	protected TimeReal fourthPart;
	protected DriverInfoBlock fifthPart;
	protected DriverInfoBlock sixthPart;
	protected DriverInfoBlock seventhPart;
	protected DriverInfoBlock eighthPart;


    @Override
    public int getCount() {
        // The IncidentType term uses getSize, matching how its offset is advanced during parsing.
        return firstPart.getCount() + secondPart.getSize() + thirdPart.getCount() + fourthPart.getCount() +
				fifthPart.getCount() + sixthPart.getCount() + seventhPart.getCount() + eighthPart.getCount();
    }

    @Override
    public void process(byte buf[], int o, Generation g) {
		firstPart = new CountryCode();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		secondPart = new IncidentType();
		// The IncidentType is read with parse and measured with getSize rather than process and
		// getCount, and its parse also takes the generation.
		secondPart.parse(buf, o, g);
        o+=secondPart.getSize();
		thirdPart = new TimeReal();
        thirdPart.process(buf, o, g);
        o+=thirdPart.getCount();
		fourthPart = new TimeReal();
		fourthPart.process(buf, o, g);
		o+=fourthPart.getCount();
		fifthPart = new DriverInfoBlock();
		fifthPart.process(buf, o, g);
		o+=fifthPart.getCount();
		sixthPart = new DriverInfoBlock();
		sixthPart.process(buf, o, g);
		o+=sixthPart.getCount();
		seventhPart = new DriverInfoBlock();
		seventhPart.process(buf, o, g);
		o+=seventhPart.getCount();
		eighthPart = new DriverInfoBlock();
		eighthPart.process(buf, o, g);
		o+=eighthPart.getCount();
    }
}
