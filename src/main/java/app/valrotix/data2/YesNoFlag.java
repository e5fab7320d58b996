/*
 * Reads a one-byte flag and prints it as text: 0 gives NO, 1 gives YES and any other value gives
 * UNKNOW.
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class YesNoFlag {

    protected int flag;

    public int getSize() {
        return 1;
    }

    /**
     * parse does not return a width, so callers advance by getSize.
     */
    public void parse(byte[] serialized, int start) {
        flag = DataUtils.bytesToInt(serialized, start, 1);
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        switch (getFlag()) {
        case 0x00:
            return "NO";
        case 0x01:
            return "YES";
        default:
            return "UNKNOW";
        }
    }

}
