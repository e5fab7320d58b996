/*
 * Wraps a TimeReal. For Generation.SECOND only, it follows the inherited sized header; other
 * generations read it at the given position. When a header exists, getCount is the inherited count
 * plus body value times recordCount. getDate returns null when the timestamp is null and otherwise
 * the calendar's Date, and the other accessors delegate to the TimeReal.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractSizedRecord;
import java.util.Calendar;
import java.util.Date;
import valrotix.data.Generation;

public class SizedTimeReal extends AbstractSizedRecord {
    protected TimeReal time;

    @Override
    public int getCount() {
        return header == null ? time.getCount() : super.getCount() + body.getValue() * recordCount;
    }

    @Override
    public void process(byte[] bytes, int position, Generation generation) {
        int i = 0;

        time = new TimeReal();

        if (Generation.SECOND.equals(generation)) {
            super.process(bytes, position, generation);
            i += super.getCount();
        }

        time.process(bytes, position + i, generation);
    }

    public Calendar getCalendar() {
        return time.getCalendar();
    }

    public Date getDate() {
        return getLongValue() == null ? null : getCalendar().getTime();
    }

    public Long getLongValue() {
        return time.getTimestamp();
    }


    @Override
    public String toString() {
        return time.toString();
    }
}
