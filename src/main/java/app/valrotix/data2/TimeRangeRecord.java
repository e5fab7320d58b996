/*
 * Parses ten consecutive sub-fields at a running offset, each starting where the previous one
 * ended, and getCount sums their sizes in the same order once process has run. Most sub-fields
 * receive the generation, so their widths may vary with it. SingleByteField and YesNoFlag are read
 * through read and parse and take no generation.
 */
package app.valrotix.data2;

import app.card.file.TimeRange;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class TimeRangeRecord implements Processor {
    protected TimeRange timeRange;
    protected DriverInfoBlock driverInfo;
    protected TimeReal firstTime;
    protected TimeReal secondTime;
    protected OptionalInt24 firstInt24;
    protected SingleByteField singleByteField;
    protected TimeReal thirdTime;
    protected OptionalInt24 secondInt24;
    protected SummaryTimeRecord summaryTime;
    protected YesNoFlag flag;

    /**
     * Throws NullPointerException if called before process, since every field is created there.
     */
    @Override
    public int getCount() {
        return timeRange.getCount() +
                driverInfo.getCount() +
                firstTime.getCount() +
                secondTime.getCount() +
                firstInt24.getCount() +
                singleByteField.size() +
                thirdTime.getCount() +
                secondInt24.getCount() +
                summaryTime.getCount() +
                flag.getSize();
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        timeRange = new TimeRange();
        timeRange.process(bytes, position + i, generation);
        i += timeRange.getCount();

        driverInfo = new DriverInfoBlock();
        driverInfo.process(bytes, position +i, generation);
        i += driverInfo.getCount();

        firstTime = new TimeReal();
        firstTime.process(bytes, position + i, generation);
        i += firstTime.getCount();

        secondTime = new TimeReal();
        secondTime.process(bytes, position + i, generation);
        i += secondTime.getCount();

        firstInt24 = new OptionalInt24();
        firstInt24.process(bytes, position + i, generation);
        i += firstInt24.getCount();

        singleByteField = new SingleByteField();
        singleByteField.read(bytes, position + i);
        i += singleByteField.size();

        thirdTime = new TimeReal();
        thirdTime.process(bytes, position + i, generation);
        i += thirdTime.getCount();

        secondInt24 = new OptionalInt24();
        secondInt24.process(bytes, position + i, generation);
        i += secondInt24.getCount();

        // SummaryTimeRecord adds its extra field only for Generation.SECOND, so this part has a
        // different length in the two generations and moves the offset of the flag that follows.
        summaryTime = new SummaryTimeRecord();
        summaryTime.process(bytes, position + i, generation);
        i += summaryTime.getCount();

        flag = new YesNoFlag();
        flag.parse(bytes, position + i);
        i += flag.getSize();
    }
}
