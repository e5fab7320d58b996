package app.valrotix.data2;

import valrotix.data.Generation;

/**
 * A fixed length field of 8 bytes for the first generation
 * and 16 bytes for the second generation.
 */
public class DateOrPeriodField extends  FixedLengthString {


	public DateOrPeriodField(Generation generation) {
		// Any generation other than FIRST, including null, gets 16 bytes.
		super(Generation.FIRST.equals(generation) ? 8 : 16 );
	}
}
