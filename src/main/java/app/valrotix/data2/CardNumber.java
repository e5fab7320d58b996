/*
 * A fixed-length string field that reads exactly 16 bytes as text.
 */
package app.valrotix.data2;

public class CardNumber extends FixedLengthString {

    public CardNumber() {
        super(16);

    }
}
