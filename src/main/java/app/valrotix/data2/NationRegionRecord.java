/*
 * Parses a time, an event type, a nation, a region code and an OptionalInt24 in order at a running
 * offset. For Generation.SECOND it also reads a trailing CompositeRecord. getCount sums whatever
 * process created.
 */
package app.valrotix.data2;

import app.valrotix.data.CompositeRecord;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class NationRegionRecord implements Processor {
    protected TimeReal time;
    protected EventTimeType eventType;
    protected NationNumeric nation;
    protected RegionCode region;
    protected OptionalInt24 optionalInt24;
    protected CompositeRecord optionalExtra;

    /**
     * Computes a size from the generation alone, without parsing. FIRST gives 5*2 = 10, and every
     * other value, including null, gives 10 + 10 + 1 = 21.
     */
    public static int sizeForGeneration(Generation generation) {
        return Generation.FIRST.equals(generation) ? 5*2 : 10 + 5*2 + 1;
    }

    @Override
    public int getCount() {
        int count = time.getCount() +
                eventType.getCount() +
                nation.getCount() +
                region.getCount() +
                optionalInt24.getCount();

        // optionalExtra is null unless the generation was SECOND, so otherwise only the five fixed
        // fields count.
        if (optionalExtra != null) count += optionalExtra.getCount();

        return count;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        time = new TimeReal();
        time.process(bytes, position + i, generation);
        i += time.getCount();

        eventType = new EventTimeType();
        eventType.process(bytes, position + i, generation);
        i += eventType.getCount();

        nation = new NationNumeric();
        nation.process(bytes, position + i, generation);
        i += nation.getCount();

        region = new RegionCode();
        region.process(bytes, position + i, generation);
        i += region.getCount();

        optionalInt24 = new OptionalInt24();
        optionalInt24.process(bytes, position + i, generation);
        i += optionalInt24.getCount();

        if (Generation.SECOND.equals(generation)) {
            optionalExtra = new CompositeRecord();
            optionalExtra.process(bytes, position + i, generation);
            i += optionalExtra.getCount();
        }
    }
}
