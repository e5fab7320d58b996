/*
 * A FixedLengthString whose length is fixed at eight bytes.
 */
package app.card.file;

import app.valrotix.data2.FixedLengthString;

public class EightByteField extends FixedLengthString {

    public EightByteField() {
        super(8);
    }

}
