package app.valrotix.data2;

/** An encoded string field of 13 bytes.
 */
public class ThirteenByteField extends EncodedString {
    /**
     * Field width is always 13 bytes, whatever the generation.
     */
    public ThirteenByteField() {
        super(13);
    }
}
