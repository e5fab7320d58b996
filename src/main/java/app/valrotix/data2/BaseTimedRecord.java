/*
 * Parses a SignatureBlock at the given offset and installs it as this handler's delegate, a step
 * every subclass inherits.
 */
package app.valrotix.data2;

import valrotix.data.AbstractDataHandler;
import valrotix.data.Generation;

public abstract class BaseTimedRecord extends AbstractDataHandler {


    public void processPayload(byte[] data, int position, Generation generation) {
        SignatureBlock signatureBlock = new SignatureBlock();
        signatureBlock.process(data, position, generation);

        setDelegate(signatureBlock);
    }
}
