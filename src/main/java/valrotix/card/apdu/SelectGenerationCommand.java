/*
 * Selects an application by name, choosing one of two fixed six-byte names. Any value other than
 * FIRST, including null, picks the second name.
 */
package valrotix.card.apdu;

import valrotix.data.Generation;

public class SelectGenerationCommand extends BaseApdu {

	protected static final byte[] FIRST_GEN_DATA = new byte[] { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };

	protected static final byte[] SECOND_GEN_DATA = new byte[] { (byte) 0xFF, 0x53, 0x4D, 0x52, 0x44, 0x54 };

	public SelectGenerationCommand(Generation generation) {
		super((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0x0C, Generation.FIRST
				.equals(generation) ? FIRST_GEN_DATA : SECOND_GEN_DATA);
	}

}
