/*
 * Reads one byte as a period code, and toString names codes 1 to 4; 0 and anything above 4 give
 * UNKNOW.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Clase para un período que sigue a la marca de tiempo
 */
public class PeriodType implements Processor {

	protected int periodValue;

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		periodValue = DataUtils.bytesToInt(buffer, offset, 1);
	}

	@Override
	public String toString() {
		// Odd codes mark a beginning and the next even code its end, e.g. 3 and 4.
		switch (periodValue) {
		case 1:
			return "FUERA_AMBITO_COMIENZO";
		case 2:
			return "FUERA_AMBITO_FIN";
		case 3:
			return "PUENTE_PASO_NIVEL_COMIENZO";
		case 4:
			return "PUENTE_PASO_NIVEL_FIN";
		default:
			return "UNKNOW";
		}
	}
}
