/*
 * Reads a single byte as an integer region code and gives it a fixed label in toString. Values
 * 0x01 through 0x11, that is 1 to 17, each have their own name. Every other value, including 0,
 * returns "UNKNOW". getCount is 1, so a caller's offset moves one byte past it.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class RegionCode implements Processor {

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        this.regionCode = DataUtils.bytesToInt(bytes, position, 1);
    }

    protected int regionCode;

    public int getRegionCode() {
        return regionCode;
    }

    @Override
    public String toString() {
        // For example, a stored code of 0x0A, which is 10, returns "GALICIA"; 0x12 falls through
        // to the default.
        switch (getRegionCode()) {
            case 0x01:
                return "ANDALUCIA";
            case 0x02:
                return "ARAGON";
            case 0x03:
                return "ASTURIAS";
            case 0x04:
                return "CANTABRIA";
            case 0x05:
                return "CATALUNIA";
            case 0x06:
                return "CASTILLALEON";
            case 0x07:
                return "CASTILLALAMANCHA";
            case 0x08:
                return "VALENCIA";
            case 0x09:
                return "EXTREMADURA";
            case 0x0A:
                return "GALICIA";
            case 0x0B:
                return "BALEARES";
            case 0x0C:
                return "CANARIAS";
            case 0x0D:
                return "LARIOJA";
            case 0x0E:
                return "MADRID";
            case 0x0F:
                return "MURCIA";
            case 0x10:
                return "NAVARRA";
            case 0x11:
                return "PAISVASCO";
        }
        return "UNKNOW";
    }
}
