/*
 * Frame with service -125 whose payload is the code byte followed by value as two bytes from
 * DataUtils.toBytes. The last flag given to the constructor alone decides isFinal.
 */
package app.frames;

import valrotix.util.DataUtils;

public class ResultFrame extends CommandFrame implements FinalFrame {
    protected boolean last;

    public ResultFrame(byte source, byte code, int value, boolean last) {
        super((byte) -128, source, (byte) -125, null, concat(new byte[]{code}, DataUtils.toBytes(value, 2)));
        this.last = last;
    }

    @Override
    public boolean hasLengthByte() {
        return true;
    }

    @Override
    public boolean isFinal() {
        return this.last;
    }
}
