/*
 * EncodedString whose length is fixed at 35 by its constructor.
 */
package app.valrotix.data2;

public class TextField35 extends EncodedString {
    public TextField35() {
        super(35);
    }
}
