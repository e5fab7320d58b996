package valrotix.data;

import java.util.Calendar;
import app.card.file.RecordSet;
import app.valrotix.data2.DriverCardFile;
import valrotix.util.DataUtils;
import valrotix.util.LoggerFactory;

public abstract class DataFileReader {

    public DataFileReader() {
        LoggerFactory.getInstance();
    }

    public void init(byte[] data) {

    }

    public abstract String readField(String fieldName, byte type, Calendar date);

    // m3 == -1 accepts any value for the third field
    private static boolean matches(int p1, int p2, int p3, int m1, int m2, int m3) {
        return p1 == m1 && p2 == m2 && (p3 == m3 || m3 == -1);
    }

    /**
     * An optional leading 0x7606 is skipped, and the three values are then read two bytes further
     * on. The data is G2 only when those values equal one of the three fixed combinations below.
     */
    public static boolean isG2Format(byte[] data) {
        int startIndex = 0;
        int program = DataUtils.bytesToInt(data, 0, 2);
        if (program == 0x7606) {
            startIndex = 2;
            program = DataUtils.bytesToInt(data, 2, 2);
        }
        int sk = DataUtils.bytesToInt(data, startIndex + 2, 1);
        int nv = DataUtils.bytesToInt(data, startIndex + 3, 2);
        boolean matched = matches(program, sk, nv, 0x0002, 0x00, 0x0019);
        if (!matched)
            matched = matches(program, sk, nv, 0x0005, 0x00, 0x0008);
        if (!matched)
            matched = matches(program, sk, nv, 0x0520, 0x00, 0x000a);

        return matched;
    }

    /**
     * Needs at least two bytes, since a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isG1Format(byte[] data) {
        byte tag1 = data[0];
        byte tag2 = data[1];
        if (tag1 == (byte) 0x76 && (tag2 == (byte) 0x01 || tag2 == (byte) 0x21)) {
            return true;
        }
        return false;
    }

    /**
     * The G2 test runs first, so data passing both tests opens as a RecordSet. Data passing
     * neither throws rather than returning null.
     */
    public static DataFileReader open(byte[] data) throws Exception {
        if (isG2Format(data)) {
            return new RecordSet(data);
        }
        if (isG1Format(data)) {
            return new DriverCardFile(data);
        }
        throw new Exception("Unrecognized file type");
    }

}
