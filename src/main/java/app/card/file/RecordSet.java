/*
 * Parses a byte stream of tagged, length-prefixed records into typed file objects, kept per file
 * type and per generation, and builds an output file name from the parsed identification. load
 * passes the bytes to the inherited init, then parseRecords walks them from offset 0. For each
 * record header, createRecord returns the target object, creating the slot and the per-generation
 * instance on first use. The generation byte then picks one of two parse styles. readField and the
 * getters read the slots afterwards, so they see null for any file type that never appeared in the
 * stream.
 */
package app.card.file;

import java.util.Calendar;
import app.valrotix.data2.DriverCardNumber;
import app.valrotix.data2.OwnerCardNumber;
import app.valrotix.data2.RepRenIndex;
import valrotix.data.DataFileReader;
import valrotix.data.Generation;
import valrotix.util.DataUtils;
import valrotix.util.Logger;
import valrotix.util.LoggerFactory;

/**
 * Holds the files parsed from one card download, with one slot per file type and generation, plus
 * a single ICC and chip identification record.
 */
public class RecordSet extends DataFileReader {

    /**
     * Parses straight away through load. The no-argument constructor runs first, so the logger
     * field is already set when parsing starts logging.
     */
    public RecordSet(byte[] bytes) {
        this();
        load(bytes);
    }

    /**
     * Leaves every slot null; call load before using any getter or readField.
     */
    public RecordSet() {}

    /**
     * Stay null until a record of the matching type arrives. Unlike the slot fields below, each
     * holds one object rather than one per generation.
     */
    protected EFIccIdentification iccIdentification;
    protected EFChipIdentification chipIdentification;

    /**
     * Each slot is created by createRecord on the first record of its type and is filled per
     * Generation. Slots for types absent from the stream stay null.
     */
    protected GenerationalFileSlot<ApplicationIdentificationFile> applicationIdentification;
    protected GenerationalFileSlot<LongCertificateFile> longCertificate;
    protected GenerationalFileSlot<EFTaggedRecordA> taggedRecordA;
    protected GenerationalFileSlot<ShortCertificateFile> shortCertificate;
    protected GenerationalFileSlot<EFTaggedRecordB> taggedRecordB;
    protected GenerationalFileSlot<EFIdentification> identification;
    protected GenerationalFileSlot<EFRawRecord> rawRecord;
    protected GenerationalFileSlot<EFDrivingLicenseInfo> drivingLicenseInfo;
    protected GenerationalFileSlot<EFEventsData> eventsData;
    protected GenerationalFileSlot<EFFaultsData> faultsData;
    protected GenerationalFileSlot<EFDriverActivity> driverActivity;
    protected GenerationalFileSlot<VehiclesUsedFile> vehiclesUsed;
    protected GenerationalFileSlot<EFPlaces> places;
    protected GenerationalFileSlot<EFPlaceDailyWork> placeDailyWork;
    protected GenerationalFileSlot<EFControlActivity> controlActivity;
    protected GenerationalFileSlot<SpecificConditionsFile> specificConditions;
    protected GenerationalFileSlot<VehicleUnitsUsedFile> vehicleUnitsUsed;
    protected GenerationalFileSlot<EFGnssPlaces> gnssPlaces;

    /**
     * Receives one INFO line per record header, and any exception thrown while a record body is
     * parsed.
     */
    Logger logger = LoggerFactory.getInstance();

    /**
     * Maps a record type and a generation byte to the object that should receive the record's
     * data. Generation bytes 0 and 1 select FIRST, 2 and 3 select SECOND, and any other value
     * throws IllegalArgumentException. An unknown type returns null. When the slot already holds
     * an object for that generation, that object is returned instead of a new one. For example,
     * two records of type 0x0504 with generation 1 both go to whatever EFDriverActivity the slot
     * holds for FIRST.
     */
    protected EFBaseRecord createRecord(final int type, final int generationId) {

        Generation generation = null;
        switch (generationId) {
            case 0x0000:
            case 0x0001:
                generation = Generation.FIRST;
                break;
            case 0x0002:
            case 0x0003:
                generation = Generation.SECOND;
                break;
            default:
                throw new IllegalArgumentException("Generation mandatory");
        }

        EFBaseRecord ef = null;

        switch (type) {
            case 0x0002: {
                // The ICC and chip identifications ignore the generation, so both generations share one instance.
                if (iccIdentification == null) iccIdentification = new EFIccIdentification();
                ef = iccIdentification;
                break;
            }
            case 0x0005: {
                if (chipIdentification == null) chipIdentification = new EFChipIdentification();
                ef = chipIdentification;
                break;
            }

            // Two checks, slot first and then the per-generation entry. Both are needed because a
            // slot may already exist with only the other generation filled.
            case 0x0501: {
                if (applicationIdentification == null) applicationIdentification = new GenerationalFileSlot<>();
                if (applicationIdentification.getByGeneration(generation) == null) applicationIdentification.setByGeneration(new ApplicationIdentificationFile(), generation);
                ef = applicationIdentification.getByGeneration(generation);
                break;
            }
            case 0xC100: {
                if (longCertificate == null) longCertificate = new GenerationalFileSlot<>();
                if (longCertificate.getByGeneration(generation) == null) longCertificate.setByGeneration(new LongCertificateFile(), generation);
                ef = longCertificate.getByGeneration(generation);
                break;
            }
            case 0xC101: {
                if (taggedRecordA == null) taggedRecordA = new GenerationalFileSlot<>();
                if (taggedRecordA.getByGeneration(generation) == null) taggedRecordA.setByGeneration(new EFTaggedRecordA(), generation);
                ef = taggedRecordA.getByGeneration(generation);
                break;
            }
            case 0xC108: {
                if (shortCertificate == null) shortCertificate = new GenerationalFileSlot<>();
                if (shortCertificate.getByGeneration(generation) == null) shortCertificate.setByGeneration(new ShortCertificateFile(), generation);
                ef = shortCertificate.getByGeneration(generation);
                break;
            }
            case 0xC109: {
                if (taggedRecordB == null) taggedRecordB = new GenerationalFileSlot<>();
                if (taggedRecordB.getByGeneration(generation) == null) taggedRecordB.setByGeneration(new EFTaggedRecordB(), generation);
                ef = taggedRecordB.getByGeneration(generation);
                break;
            }

            case 0x0520: {
                if (identification == null) identification = new GenerationalFileSlot<>();
                if (identification.getByGeneration(generation) == null) identification.setByGeneration(new EFIdentification(), generation);
                ef = identification.getByGeneration(generation);
                break;
            }
            case 0x050E:{
                if (rawRecord == null) rawRecord = new GenerationalFileSlot<>();
                if (rawRecord.getByGeneration(generation) == null) rawRecord.setByGeneration(new EFRawRecord(), generation);
                ef = rawRecord.getByGeneration(generation);
                break;
            }
            case 0x0521: {
                if (drivingLicenseInfo == null) drivingLicenseInfo = new GenerationalFileSlot<>();
                if (drivingLicenseInfo.getByGeneration(generation) == null) drivingLicenseInfo.setByGeneration(new EFDrivingLicenseInfo(), generation);
                ef = drivingLicenseInfo.getByGeneration(generation);
                break;
            }
            case 0x0502: {
                if (eventsData == null) eventsData = new GenerationalFileSlot<>();
                if (eventsData.getByGeneration(generation) == null) eventsData.setByGeneration(new EFEventsData(), generation);
                ef = eventsData.getByGeneration(generation);
                break;
            }
            case 0x0503: {
                if (faultsData == null) faultsData = new GenerationalFileSlot<>();
                if (faultsData.getByGeneration(generation) == null) faultsData.setByGeneration(new EFFaultsData(), generation);
                ef = faultsData.getByGeneration(generation);
                break;
            }
            case 0x0504: {
                if (driverActivity == null) driverActivity = new GenerationalFileSlot<>();
                if (driverActivity.getByGeneration(generation) == null) driverActivity.setByGeneration(new EFDriverActivity(), generation);
                ef = driverActivity.getByGeneration(generation);
                break;
            }
            case 0x0505: {
                if (vehiclesUsed == null) vehiclesUsed = new GenerationalFileSlot<>();
                if (vehiclesUsed.getByGeneration(generation) == null) vehiclesUsed.setByGeneration(new VehiclesUsedFile(), generation);
                ef = vehiclesUsed.getByGeneration(generation);
                break;
            }
            case 0x0506: {
                if (places == null) places = new GenerationalFileSlot<>();
                if (places.getByGeneration(generation) == null) places.setByGeneration(new EFPlaces(), generation);
                ef = places.getByGeneration(generation);
                break;
            }
            case 0x0507: {
                if (placeDailyWork == null) placeDailyWork = new GenerationalFileSlot<>();
                if (placeDailyWork.getByGeneration(generation) == null) placeDailyWork.setByGeneration(new EFPlaceDailyWork(), generation);
                ef = placeDailyWork.getByGeneration(generation);
                break;
            }
            case 0x0508: {
                if (controlActivity == null) controlActivity = new GenerationalFileSlot<>();
                if (controlActivity.getByGeneration(generation) == null) controlActivity.setByGeneration(new EFControlActivity(), generation);
                ef = controlActivity.getByGeneration(generation);
                break;
            }
            case 0x0522:{
                if (specificConditions == null) specificConditions = new GenerationalFileSlot<>();
                if (specificConditions.getByGeneration(generation) == null) specificConditions.setByGeneration(new SpecificConditionsFile(), generation);
                ef = specificConditions.getByGeneration(generation);
                break;
            }
            case 0x0523:{
                if (vehicleUnitsUsed == null) vehicleUnitsUsed = new GenerationalFileSlot<>();
                if (vehicleUnitsUsed.getByGeneration(generation) == null) vehicleUnitsUsed.setByGeneration(new VehicleUnitsUsedFile(), generation);
                ef = vehicleUnitsUsed.getByGeneration(generation);
                break;
            }
            case 0x0524:{
                if (gnssPlaces == null) gnssPlaces = new GenerationalFileSlot<>();
                if (gnssPlaces.getByGeneration(generation) == null) gnssPlaces.setByGeneration(new EFGnssPlaces(), generation);
                ef = gnssPlaces.getByGeneration(generation);
                break;
            }
            // With a null result, parseRecords skips the record body using its length field.
            default: {
                return null;
            }
        }

        return ef;
    }

    /**
     * Null until a record of type 0x050E has been read.
     */
    public GenerationalFileSlot<EFRawRecord> getRawRecord() {
        return rawRecord;
    }

    /**
     * Builds a file name from the latest identification. For a DriverCardNumber, the card id is
     * the identifier followed by the getRepIndex and getRenIndex values. Any other card number is
     * cast to OwnerCardNumber and also puts its owner block before those two values. fileType 2
     * and 3 pick the AIB and TGD layouts, and every other value picks the DDD layout. A null cal
     * is replaced by a date resolved from suffix and this record set.
     */
    @Override
    public String readField(String suffix, byte fileType, Calendar cal)
    {
        if(cal==null)
        {
            cal = DataUtils.resolveDate(suffix,this);
        }
        StringBuffer buffer = new StringBuffer();

        // Requires the identification slot to have been filled by load; its latest entry supplies
        // the card number.
        RepRenIndex cardNumber = identification.getLatest().getIdentity().getCardType();
        String fileId = "";
        if(cardNumber instanceof DriverCardNumber)
            fileId = cardNumber.getIdentifier()+cardNumber.getRepIndex().getValue()+cardNumber.getRenIndex().getValue();
        else
            fileId = cardNumber.getIdentifier()+((OwnerCardNumber)cardNumber).getOwnerBlock().getValue()+cardNumber.getRepIndex().getValue()+cardNumber.getRenIndex().getValue();

        String extension = ".DDD";
        switch(fileType)
        {
            // Nation padded to three characters with "_", then the card id, then the date. When the
            // date cannot be formatted, eight X characters are written instead.
            case(2): // AIB
                buffer.append(DataUtils.padRight(getIdentification().getLatest().getIdentity().getIdentification().getNationCode(),3,"_"));
                buffer.append(fileId.trim());

                extension = ".AIB";
                try
                {
                    buffer.append(DataUtils.formatDateTime(cal));
                }catch(Exception ex)
                {
                    buffer.append("XXXXXXXX");
                }

                break;
            // Produces "C_<card id>_<issuing nation>_<date and minutes>.TGD".
            case (3): // TGD
                buffer.append("C_");
                buffer.append(fileId.trim()).append("_").append(getIdentification().getLatest().getIdentity().getIdentification().getNationCode().trim()).append("_");
                extension = ".TGD";
                try
                {
                    buffer.append(DataUtils.formatDateTimeMinutes(cal));
                }catch(Exception ex)
                {
                    buffer.append("XXXXXXXX_XXXX");
                }
                break;
                // Produces "C_<date and minutes>_<first character of the range's second
                // value>_<range's first value>_<card id>.DDD". For example, a second value "ABC",
                // a first value "XYZ" and a card id "123" give C_<date>_A_XYZ_123.DDD.
                default: // DDD
                buffer.append("C_");
                extension = ".DDD";
                try
                {
                    buffer.append(DataUtils.formatDateTimeMinutes(cal));
                }catch(Exception ex)
                {
                    buffer.append("XXXXXXXX_XXXX");
                }
                buffer.append("_");
                TimeRange range = getIdentification().getLatest().getCardInfo().getIdentity();
                buffer.append(range.getSecond().getValue().trim().substring(0,1)).append("_").append(range.getFirst().getValue().trim()).append("_");
                buffer.append(fileId.trim());
        }

        return buffer.append(extension).toString();
    }

    /**
     * Walks records while position is inside the array. Each header is a two-byte type, a one-byte
     * generation and a two-byte length, so the body starts five bytes after the header. Position
     * then advances by those five bytes plus the length, whatever the parse did. For example, a
     * header at offset 100 with length 16 has its body at 105 and the next header at 121. If a
     * two-byte prefix is skipped first, the body is at 107 and the next header at 123.
     */
    protected void parseRecords(byte[] bytes, int position) {
        boolean gen2 = false;
        while (bytes.length > position) {

            final EFBaseRecord ef;
            int index = 0;

            int type = DataUtils.bytesToInt(bytes, position + index, 2);

            // a two-byte prefix may precede the type; skip it
            if (type == 0x7606) {
                position += 2;
                type = DataUtils.bytesToInt(bytes, position + index, 2);
            }

            index +=2;

            int generation = DataUtils.bytesToInt(bytes, position + index, 1);

            index +=1;

            final int length = DataUtils.bytesToInt(bytes, position + index, 2);
            index +=2 ;

            // A generation byte outside 0 to 3 throws here, outside any try block. That ends the
            // loop and propagates out of load.
            ef = createRecord(type, generation);

            logger.log("INFO","Reading data of generation: "+(( generation == 0x0000 ||  generation == 0x0001)?"GEN1":"GEN2")+" class "+(ef==null?"null":ef.getClass()));

            if(!gen2 && (generation == 0x0002 || generation == 0x0003))gen2=true;

            // Generations 0 and 2 pass the header offset and no length, and the file reads its own
            // layout from there. Generations 1 and 3 pass the body offset together with the length
            // field. A parse failure is logged and skipped, and the next header is still located
            // through the length.
            if (ef != null) {
                switch (generation) {
                    case 0x0000:
                        try {
                            // Identification parsing also takes the card info of the latest
                            // application identification, so that record must come earlier in the
                            // stream. If its slot is still null, the resulting exception is caught
                            // and logged below.
                            if(ef instanceof EFIdentification)
                            {
                                ((EFIdentification)ef).parseWithIcc(bytes,position,applicationIdentification.getLatest().getApplicationId().getCardInfo(), Generation.FIRST);
                            }
                            else
                            {
                                ef.process(bytes,position,Generation.FIRST);
                            }
                        } catch (Exception e) {
                            logger.logError(e);
                        }
                        break;
                    case 0x0001:
                        try {
                            ef.parseWithLength(bytes, position + index, length, Generation.FIRST);
                        } catch (Exception e) {
                            logger.logError(e);
                        }
                        break;
                    case 0x0002:
                        try {
                            if(ef instanceof EFIdentification)
                            {
                                ((EFIdentification)ef).parseWithIcc(bytes,position,applicationIdentification.getLatest().getApplicationId().getCardInfo(),Generation.SECOND);
                            }
                            else
                            {
                                ef.process(bytes,position,Generation.SECOND);
                            }
                        } catch (Exception e) {
                            logger.logError(e);
                        }
                        break;
                    case 0x0003:
                        try {
                            ef.parseWithLength(bytes, position + index, length, Generation.SECOND);
                        } catch (Exception e) {
                            logger.logError(e);
                        }
                }

            }

            // Three bytes of type and generation plus two of length. The optional prefix was
            // already added to position when it was skipped.
            position += 3+2 /* for the length */+length;
        }
    }


    /**
     * Null until a record of type 0x0504 has been read.
     */
    public GenerationalFileSlot<EFDriverActivity> getDriverActivity() {
        return driverActivity;
    }

    /**
     * Null until a record of type 0x0520 has been read; readField depends on it.
     */
    public GenerationalFileSlot<EFIdentification> getIdentification() {
        return identification;
    }

    /**
     * Also works on an instance built with the no-argument constructor. Slots filled by an earlier
     * load are kept and reused, because createRecord only creates missing entries.
     */
    public void load(byte[] bytes) {
        init(bytes);

        parseRecords(bytes, 0);
    }
}
