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

    // wantedLength == -1 accepts any length
    private static boolean matches(int fileId, int type, int length, int wantedFileId, int wantedType, int wantedLength) {
        return fileId == wantedFileId && type == wantedType && (length == wantedLength || wantedLength == -1);
    }

    /**
     * An optional leading 0x7606 is skipped, and the three values are then read two bytes further
     * on. The data is a card file only when those values equal one of the three fixed combinations below.
     */
    public static boolean isCardFile(byte[] data) {
        int startIndex = 0;
        int fileId = DataUtils.bytesToInt(data, 0, 2);
        if (fileId == 0x7606) {
            startIndex = 2;
            fileId = DataUtils.bytesToInt(data, 2, 2);
        }
        int type = DataUtils.bytesToInt(data, startIndex + 2, 1);
        int length = DataUtils.bytesToInt(data, startIndex + 3, 2);
        boolean matched = matches(fileId, type, length, 0x0002, 0x00, 0x0019);
        if (!matched)
            matched = matches(fileId, type, length, 0x0005, 0x00, 0x0008);
        if (!matched)
            matched = matches(fileId, type, length, 0x0520, 0x00, 0x000a);

        return matched;
    }

    /**
     * Needs at least two bytes, since a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isUnitFile(byte[] data) {
        byte tag1 = data[0];
        byte tag2 = data[1];
        if (tag1 == (byte) 0x76 && (tag2 == (byte) 0x01 || tag2 == (byte) 0x21)) {
            return true;
        }
        return false;
    }

    /**
     * The card-file test runs first, so data passing both tests opens as a RecordSet. Data passing
     * neither throws rather than returning null.
     */
    public static DataFileReader open(byte[] data) throws Exception {
        if (isCardFile(data)) {
            return new RecordSet(data);
        }
        if (isUnitFile(data)) {
            return new DriverCardFile(data);
        }
        throw new Exception("Unrecognized file type");
    }

}
