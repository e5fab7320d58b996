package app.valrotix.data2;

/**
 * Clase para un RepIndex
 */
public class RepIndex extends FixedLengthString {

	public RepIndex() {
		// Fixed length 1 passed to the base class.
		super(1);
	}

}
