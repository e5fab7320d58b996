/*
 * Consumes one padding byte without keeping it; getCount is always 1.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class EmptyRecord implements Processor {

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void process(byte[] data, int startOffset, Generation g) {
        byte value = data[startOffset];
    }
}
