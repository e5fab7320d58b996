/*
 * FixedLengthString whose length is fixed at 1 by its constructor.
 */
package app.valrotix.data2;

public class OneValueField extends FixedLengthString {
    public OneValueField() {
        super(1);
    }
}
