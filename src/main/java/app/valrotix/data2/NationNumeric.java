/*
 * Holds one unsigned byte read from card data and maps it to a short nation code. process reads
 * the byte at the offset, or uses 0 when the array is null, and routes it through setValue, which
 * enforces the 0 to 255 range. getNationCode and toString then translate whatever value is stored.
 */
package app.valrotix.data2;

import java.io.Serializable;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Nation numeric
 */
public class NationNumeric implements Serializable, Processor {

    /**
     * Kept within 0 to 255 by setValue; it starts at 0, which maps to RFU.
     */
    protected int value;


    @Override
    public int getCount() {
        // Exactly one byte is consumed, whatever the generation.
        return 1;
    }

    /**
     * Sets the value.
     *
     * @param value the value to set
     */
    public void setValue(int value) {
        // This check cannot fire from process, because the masked byte already lies in range; it
        // guards direct callers.
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("NationNumeric value must be between 0 and 255");
        }
        this.value = value;
    }

    @Override
    public void process(byte[] data, int offset, Generation g) {
        int res = 0;
        if (data != null) {
            // Fewer than one byte left after the offset is rejected; for example, offset 5 in a
            // 5-byte array.
            if ((data.length - offset) < 1) {
                throw new IllegalArgumentException("NationNumeric length must be 1");
            }
            // Masking gives 0 to 255, so byte 0xFF yields 255, which maps to WLD.
            res = DataUtils.toUnsignedInt(data[offset]);
        }
        // A null array stores 0, which reads back as RFU.
        setValue(res);
    }

    /**
     * get the internal nation name
     *
     * @return nation name
     */
    public String getNationCode() {
        switch (this.value) {
            // Any value without a case, such as 0, 42 to 47 or 52 to 252, returns RFU.
            default:
                return "RFU";
            case 255:
                return "WLD";
            case 253:
                return "EC";
            case 254:
                return "EUR";

            case 1:
                return "A";
            case 2:
                return "AL";
            case 3:
                return "AND";
            case 4:
                return "ARM";
            case 5:
                return "AZ";
            case 6:
                return "B";
            case 7:
                return "BG";
            case 8:
                return "BIH";
            case 9:
                return "BY";
            case 10:
                return "CH";
            case 11:
                return "CY";
            case 12:
                return "CZ";
            case 13:
                return "D";
            case 14:
                return "DK";
            case 15:
                return "E";
            case 16:
                return "EST";
            case 17:
                return "F";
            case 18:
                return "FIN";
            case 19:
                return "FL";
            case 20:
                return "FR";
            case 21:
                return "UK";
            case 22:
                return "GE";
            case 23:
                return "GR";
            case 24:
                return "H";
            case 25:
                return "HR";
            case 26:
                return "I";
            case 27:
                return "IRL";
            case 28:
                return "IS";
            case 29:
                return "KZ";
            case 30:
                return "L";
            case 31:
                return "LT";
            case 32:
                return "LV";
            case 33:
                return "M";
            case 34:
                return "MC";
            case 35:
                return "MD";
            case 36:
                return "MK";
            case 37:
                return "N";
            case 38:
                return "NL";
            case 39:
                return "P";
            case 40:
                return "PL";
            case 41:
                return "RO";
            case 48:
                return "TR";
            case 49:
                return "UA";
            case 50:
                return "V";
            case 51:
                return "YU";
        }

    }

    @Override
    public String toString() {
        return getNationCode();
    }

}
