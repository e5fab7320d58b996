/*
 * Reads signature bytes into a new array: a fixed 128 bytes for the first generation, or a length
 * taken from the inherited header's body value for the second.
 */
package app.valrotix.data2;

import java.io.Serializable;
import valrotix.data.Channel;
import valrotix.data.Generation;
import app.valrotix.data.AbstractSizedRecord;

public class SignatureBlock extends AbstractSizedRecord implements Serializable, Channel {
    protected byte[] signatureBytes;

    @Override
    public int getCount() {
        if (header == null) {
            // 128 matches the first-generation length that process copies.
            return 128;
        }
        else {
            return super.getCount() + body.getValue() * recordCount;
        }
    }

    @Override
    public void process(byte[] binary, int offset, Generation generation) {
        if (Generation.FIRST.equals(generation)) {
            if (binary.length - offset < 128) {
                throw new IllegalArgumentException("Signature length must be 128");
            }
            signatureBytes = new byte[128];
            System.arraycopy(binary, offset, signatureBytes, 0, signatureBytes.length);
        }
        else {
            // The header is parsed first and skipped, so the copied bytes start right after it.
            super.process(binary, offset, generation);
            offset += super.getCount();
            // A negative length, or fewer remaining bytes than that length, raises
            // IllegalArgumentException before anything is copied.
            if (body.getValue() < 0 || binary.length - offset < body.getValue()) {
                throw new IllegalArgumentException("Signature length must be " + body.getValue());
            }
            signatureBytes = new byte[body.getValue()];
            System.arraycopy(binary, offset, signatureBytes, 0, signatureBytes.length);

        }
    }

}
