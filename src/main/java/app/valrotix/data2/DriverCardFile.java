/*
 * Reads a binary download made of tagged blocks and builds file names from the parsed data. load
 * runs init and then parses blocks from offset zero; each block's type byte selects a parser and
 * the generation passed to it. After each block, the offset moves by the length that parser
 * reports, so a wrong length breaks the tag check on the next block. readField depends on the
 * parsed activity block, so a block of type 0x01 or 0x21 must have been loaded.
 */
package app.valrotix.data2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import valrotix.data.DataFileReader;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class DriverCardFile extends DataFileReader {

    protected ActivityRecord activity;

    protected VuDataBlock eventsAndFaults;

    protected BlockRecord detailedSpeed;

    protected CardDataFile technicalData;

    /**
     * Every vehicle activity block is kept in order of appearance; for the other block kinds, only
     * the last one seen is kept.
     */
    protected List<VehicleActivityRecord> records = new ArrayList<VehicleActivityRecord>();

    public DriverCardFile() {

    }

    /**
     * Parses immediately, so a malformed array makes construction throw.
     */
    public DriverCardFile(byte[] binary) throws Exception {
        this();
        this.load(binary);
    }

    /**
     * Retrieves the file activity var.
     * @return The activity.
     */
    public ActivityRecord getActivity() {
        return activity;
    }

    @Override
    public String readField(String source, byte fileType, Calendar timestamp) {

        // The timestamp falls back first to a date resolved from the record through DataUtils,
        // then to the current time in UTC.
        if (timestamp == null) {
            timestamp = DataUtils.resolveDateFromRecord(source, this);
        }
        if (timestamp == null) {
            timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        StringBuffer fileName = new StringBuffer();
        // Registration detail text with its padding trimmed; if activity was never parsed, this
        // line throws a NullPointerException.
        String regNo = activity.getRegistration().getDetail().getValue().trim();

        // fileType 2 and 3 each have their own layout and every other value gets the third; for
        // example, type 3 yields V_, the registration, an underscore, the nation code, another
        // underscore, the time to the minute and .TGD.
        switch (fileType) {
        case 2:
            fileName.append(DataUtils.padRight(activity.getRegistration().getSummary().getNationCode(), 3, "_"));
            fileName.append(regNo);
            fileName.append(DataUtils.formatDateTime(timestamp));
            fileName.append(".AIB");
            break;
        case 3:
            fileName.append("V_");
            fileName.append(regNo);
            fileName.append("_");
            fileName.append(activity.getRegistration().getSummary().getNationCode());
            fileName.append("_");
            fileName.append(DataUtils.formatDateTimeMinutes(timestamp));
            fileName.append(".TGD");
            break;
        default:
            fileName.append("M_");
            fileName.append(DataUtils.formatDateTimeMinutes(timestamp));
            fileName.append("_");
            fileName.append(regNo);
            fileName.append("_");
            fileName.append(activity.getVin().getText());
            fileName.append(".DDD");
            break;
        }

        return fileName.toString();
    }

    protected void onGeneration(Generation generation) {
    }

    protected void parseRecords(byte[] binary, int offset) throws Exception {
        // each block is the tag 0x76 followed by a type byte and the block data
        while (offset < binary.length) {
            // The loop stops only when offset reaches the array length; any position before that
            // must hold another 0x76 tag, or an IllegalArgumentException is thrown.
            if (binary[offset] != 0x76) {
                throw new IllegalArgumentException("EF_MUST_BEGIN_WITH_0x76");
            }
            offset++;

            byte trtp = binary[offset];
            offset++;
            int blockLength;
            // Each block kind has two type codes that differ by 0x20; the lower one selects the
            // first generation and the higher one the second.
            switch (trtp) {
            case 0x01:
            case 0x21:
                activity = new ActivityRecord();
                activity.process(binary, offset, trtp == 0x01 ? Generation.FIRST : Generation.SECOND);
                // onGeneration is called only for activity blocks; it is empty here and can be
                // overridden in a subclass.
                onGeneration(trtp == 0x01 ? Generation.FIRST : Generation.SECOND);
                blockLength = activity.getSize();
                break;
            case 0x02:
            case 0x22:
                VehicleActivityRecord vehicleActivity = new VehicleActivityRecord();
                vehicleActivity.process(binary, offset, trtp == 0x02 ? Generation.FIRST : Generation.SECOND);
                blockLength = vehicleActivity.getTotalLength();
                records.add(vehicleActivity);
                break;
            case 0x03:
            case 0x23:
                eventsAndFaults = new VuDataBlock();
                eventsAndFaults.process(binary, offset, trtp == 0x03 ? Generation.FIRST : Generation.SECOND);
                blockLength = eventsAndFaults.getTotalLength();
                break;
            case 0x04:
            case 0x24:
                detailedSpeed = new BlockRecord();
                detailedSpeed.process(binary, offset, trtp == 0x04 ? Generation.FIRST : Generation.SECOND);
                blockLength = detailedSpeed.getSize();
                break;
            case 0x05:
            case 0x25:
                technicalData = new CardDataFile();
                technicalData.process(binary, offset, trtp == 0x05 ? Generation.FIRST : Generation.SECOND);
                blockLength = technicalData.getSize();
                break;

            default:
                // Any other type byte stops parsing with a checked exception.
                throw new Exception("UNKNOW_TRTP");
            }
            offset += blockLength;
        }
    }

    public void load(byte[] binary) throws Exception {
        init(binary);
        parseRecords(binary, 0);
    }

}
