/*
 * Parses one purpose record as a fixed sequence of sub-fields. Each is read at the running offset
 * i and advances it by that field's own size, so every start position depends on the sizes of all
 * fields before it. getCount adds the same sizes back in the same order and is only usable after
 * process has created the fields. The second generation appends one extra list at the end.
 */
package app.valrotix.data2;

import app.valrotix.data.FiveEntryList;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class PurposeRecord implements Processor {
    protected CodeField codeField;
    protected ThirtyFiveByteField thirtyFiveByteField;
    protected TextField35 text;
    protected DriverInfoBlock driverInfo;
    protected TimeReal time;
    protected ExtendedCardNumber cardNumber;
    protected SummaryRecord summary;
    protected TwoByteField twoByteField;
    protected ReservedWord reservedWord;
    protected ReservedWord2 reservedWord2;
    protected FifteenByteField fifteenByteField;
    protected OptionalInt24 firstInt24;
    protected OptionalInt24 secondInt24;
    protected TimeReal firstTime;
    protected TimeReal secondTime;
    protected TimeReal thirdTime;
    protected FiveEntryList fiveEntryList;

    /**
     * The literal 1 matches the single byte that process steps over after fifteenByteField. Both
     * sides must change together, or getCount falls out of step with the offsets process used.
     */
    @Override
    public int getCount() {
        int count = codeField.size() +
                thirtyFiveByteField.getCount() +
                text.getCount() +
                driverInfo.getCount() +
                time.getCount() +
                cardNumber.getCount() +
                summary.getCount() +
                twoByteField.size() +
                reservedWord.getSize() +
                reservedWord2.getSize() +
                fifteenByteField.getCount() +
                1 +
                firstInt24.getCount() +
                secondInt24.getCount() +
                firstTime.getCount() +
                secondTime.getCount() +
                thirdTime.getCount();

        // fiveEntryList stays null for any generation other than SECOND, so such a record is
        // shorter by that list's count.
        if (fiveEntryList != null) count += fiveEntryList.getCount();

        return count;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        codeField = new CodeField();
        codeField.read(bytes, position  + i);
        i += codeField.size();

        thirtyFiveByteField = new ThirtyFiveByteField();
        thirtyFiveByteField.process(bytes, position + i, generation);
        i += thirtyFiveByteField.getCount();

        text = new TextField35();
        text.process(bytes, position + i, generation);
        i += text.getCount();

        driverInfo = new DriverInfoBlock();
        driverInfo.process(bytes, position + i, generation);
        i += driverInfo.getCount();

        time = new TimeReal();
        time.process(bytes, position + i, generation);
        i += time.getCount();

        cardNumber = new ExtendedCardNumber();
        cardNumber.process(bytes, position + i, generation);
        i += cardNumber.getCount();

        summary = new SummaryRecord();
        summary.process(bytes, position + i, generation);
        i += summary.getCount();

        twoByteField = new TwoByteField();
        twoByteField.read(bytes, position + i);
        i += twoByteField.size();

        // The reserved words are read with skip rather than process, but their getSize still moves
        // the offset and is counted in getCount.
        reservedWord = new ReservedWord();
        reservedWord.skip(bytes, position  + i);
        i += reservedWord.getSize();

        reservedWord2 = new ReservedWord2();
        reservedWord2.skip(bytes, position  + i);
        i += reservedWord2.getSize();

        fifteenByteField = new FifteenByteField();
        fifteenByteField.process(bytes, position  + i, generation);
        i += fifteenByteField.getCount();

        // Steps the offset over exactly one byte between fifteenByteField and firstInt24.
        DataUtils.bytesToInt(bytes, position  + i, 1);
        i += 1;

        firstInt24 = new OptionalInt24();
        firstInt24.process(bytes, position + i, generation);
        i += firstInt24.getCount();

        secondInt24 = new OptionalInt24();
        secondInt24.process(bytes, position + i, generation);
        i += secondInt24.getCount();

        firstTime = new TimeReal();
        firstTime.process(bytes, position + i, generation);
        i += firstTime.getCount();

        secondTime = new TimeReal();
        secondTime.process(bytes, position + i, generation);
        i += secondTime.getCount();

        thirdTime = new TimeReal();
        thirdTime.process(bytes, position + i, generation);
        i += thirdTime.getCount();

        // Only Generation.SECOND adds the list; any other value, including null, ends the record
        // after thirdTime.
        if (Generation.SECOND.equals(generation)) {
            fiveEntryList = new FiveEntryList();
            fiveEntryList.process(bytes, position + i, generation);
            i += fiveEntryList.getCount();
        }
    }
}
