/*
 * Base class for the file readers. parseWithLength reads a SignatureRecord of the given length at
 * index and installs it through the inherited setDelegate.
 */
package app.card.file;

import valrotix.data.AbstractDataHandler;
import valrotix.data.Generation;

public abstract class EFBaseRecord extends AbstractDataHandler {

    public void parseWithLength(byte[] bytes, int index, int length, Generation generation) {
        SignatureRecord signature = new SignatureRecord(length);
        signature.process(bytes, index, generation);
        setDelegate(signature);
    }

    /**
     * Subclasses pass the header's length field here; the body is empty, so a subclass must
     * override it to keep that value.
     */
    public void setDataLength(int length){
        
    }

}
