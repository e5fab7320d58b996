package app.valrotix.data2;

/**
 * An encoded string field of 35 bytes.
 */
public class ThirtyFiveByteField extends EncodedString {

	/**
	 * Field width is always 35 bytes, whatever the generation.
	 */
	public ThirtyFiveByteField() {
		super(35);
	}

}
