/*
 * Reads five fields back to back: two TimeReal values, a ThirtyFiveByteField, a TextField35 and a
 * DriverInfoBlock. Each field's getCount moves the offset on before the next field is parsed, so
 * the order here must match the byte layout.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardIdentityBlock implements Processor {

	protected TimeReal controlBlock;
	protected TimeReal startBlock;
	protected ThirtyFiveByteField ownerBlock;
	protected TextField35 certificateBlock;
	protected DriverInfoBlock activityBlock;

	@Override
    public int getCount() {
        // Valid only after process, since every field is created there; the total equals the bytes
        // consumed.
        return controlBlock.getCount() + startBlock.getCount()
				+ ownerBlock.getCount() + certificateBlock.getCount()
				+ activityBlock.getCount();
	}

	@Override
    public void process(byte[] buffer, int offset, Generation generation) {
		controlBlock = new TimeReal();
		controlBlock.process(buffer, offset, generation);
		offset += controlBlock.getCount();

		startBlock = new TimeReal();
		startBlock.process(buffer, offset, generation);
		offset += startBlock.getCount();

		ownerBlock = new ThirtyFiveByteField();
		ownerBlock.process(buffer, offset, generation);
		offset += ownerBlock.getCount();

		certificateBlock = new TextField35();
		certificateBlock.process(buffer, offset, generation);
		offset += certificateBlock.getCount();

		activityBlock = new DriverInfoBlock();
		activityBlock.process(buffer, offset, generation);
	}
}
