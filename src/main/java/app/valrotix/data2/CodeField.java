/*
 * Reads one byte at the given index as an integer code, and size returns 1 so callers advance past
 * it. toString maps codes 1 to 4 to fixed labels and anything else to "UNKNOW".
 */
package app.valrotix.data2;

import valrotix.util.DataUtils;

public class CodeField {
    public void read(byte[] bytes, int index) {
        code = DataUtils.bytesToInt(bytes, index, 1);
    }
    protected int code;
    public int size() {
        return 1;
    }
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        switch (getCode()) {
            case 1:
                return "ACTIVACION";
            case 2:
                return "PRIMERA_INSTALACION";
            case 3:
                return "INSTALACION";
            case 4:
                return "CONTROL_PERIODICO";
            default:
                return "UNKNOW";
        }
    }
}
