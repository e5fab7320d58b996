package app.valrotix.data2;

/**
 * Clase para un RenIndex
 */
public class RenIndex extends FixedLengthString {

	public RenIndex() {
		// Fixed length 1 passed to the base class.
		super(1);
	}
	
}
