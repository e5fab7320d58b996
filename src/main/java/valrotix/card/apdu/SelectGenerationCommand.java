package valrotix.card.apdu;

import valrotix.data.Generation;

public class SelectGenerationCommand extends BaseApdu {

	protected static final byte[] FIRST_GEN_DATA = new byte[] {};

	protected static final byte[] SECOND_GEN_DATA = new byte[] {};

	public SelectGenerationCommand(Generation generation) {
		super((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0x0C, Generation.FIRST
				.equals(generation) ? FIRST_GEN_DATA : SECOND_GEN_DATA);
	}

}
