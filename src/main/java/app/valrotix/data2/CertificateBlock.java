/*
 * Copies certificate bytes: a fixed 194 bytes for first generation, and otherwise as many bytes as
 * body.getValue() gives after the sized prefix.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import valrotix.data.Generation;
import valrotix.data.Record;

/**
 * Clase para un registro con certificado (Certificate)
 */
public class CertificateBlock extends AbstractSizedRecord implements Record {

	protected byte[] certificate;

	@Override
	public int getCount() {
		if (header == null) {
			return 194;
		} else {
			return super.getCount() + body.getValue() * recordCount;
		}
	}

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
		if (Generation.FIRST.equals(generation)) {
			// Checks for room first, so a short buffer gives an IllegalArgumentException rather
			// than an array copy failure.
			if (buffer.length - offset < 194) {
				throw new IllegalArgumentException(
						"Certificate length must be 194 bytes");
			} else {
				certificate = new byte[194];
				System.arraycopy(buffer, offset, certificate, 0, certificate.length);
			}
		} else {
			super.process(buffer, offset, generation);
			offset += super.getCount();
			// The length comes from the prefix parsed by super.process, e.g. a value of 205 gives
			// a 205-byte array.
			certificate = new byte[body.getValue()];
			System.arraycopy(buffer, offset, certificate, 0, certificate.length);
		}
	}
}
