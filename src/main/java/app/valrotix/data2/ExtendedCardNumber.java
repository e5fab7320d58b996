/*
 * A fixed-length string field that reads exactly 17 bytes as text.
 */
package app.valrotix.data2;

import valrotix.data.Processor;

public class ExtendedCardNumber extends FixedLengthString implements Processor {
    public ExtendedCardNumber() {
        super(17);
    }
}
