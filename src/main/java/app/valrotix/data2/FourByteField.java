package app.valrotix.data2;

/** A fixed length field of 4 bytes.
 */
public class FourByteField extends FixedLengthString {
	/**
	 * Field width is always 4 bytes, whatever the generation.
	 */
	public FourByteField() {
		super(4);
	}
}
