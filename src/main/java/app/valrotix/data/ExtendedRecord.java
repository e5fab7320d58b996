/*
 * Parses a DriverInfoBlock, a CardActivityRecord, a CardStructureVersion and a driver card number
 * in that order, each at the offset where the previous one ends. Its size is the sum of those four
 * counts, so getCount is valid only after process has filled every part.
 */
package app.valrotix.data;

import app.card.file.CardActivityRecord;
import app.card.file.CardStructureVersion;
import app.valrotix.data2.DriverCardNumber;
import app.valrotix.data2.DriverInfoBlock;
import app.valrotix.data2.RepRenIndex;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class ExtendedRecord implements Processor {

    protected DriverInfoBlock firstPart;
    protected CardActivityRecord secondPart;
	protected CardStructureVersion thirdPart;
	protected RepRenIndex fourthPart;



    @Override
    public int getCount() {
        return firstPart.getCount() + secondPart.getCount() + thirdPart.getCount() + fourthPart.getCount();
    }

    @Override
    public void process(byte buf[], int o, Generation g) {
		firstPart = new DriverInfoBlock();
		firstPart.process(buf, o, g);
		o+=firstPart.getCount();
		// The count of this record sets where the structure version starts, so an error in its
		// size shifts both later parts.
		secondPart = new CardActivityRecord();
		secondPart.process(buf, o, g);
        o+=secondPart.getCount();
		thirdPart = new CardStructureVersion();
        thirdPart.process(buf, o, g);
        o+=thirdPart.getCount();
		// Declared as RepRenIndex but filled with a DriverCardNumber, so the runtime type's process
		// and getCount run.
		fourthPart = new DriverCardNumber();
		fourthPart.process(buf, o, g);
		o+=fourthPart.getCount();
    }
}
