package app.valrotix.data2;

/**
 * Clase para un identificador con 15 caracteres
 */
public class FifteenByteField extends FixedLengthString {

	public FifteenByteField() {
		// Fixed length 15 passed to the base class.
		super(15);
	}

}
