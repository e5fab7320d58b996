package b.c.a.a.j.session;

import static com.callatec.testing.VuLink.blocks;
import static com.callatec.testing.VuLink.last;
import static com.callatec.testing.VuLink.transfers;
import static org.junit.Assert.assertEquals;
import static standin.vu.UnitData.utc;

import com.callatec.testing.VuLink;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import standin.vu.UnitData;
import standin.vu.VehicleUnit;
import valrotix.files.core.extraction.ProgressEvent;

/** Local vehicle-unit downloads (source 0xF0) through the session classes against the unit stand-in. */
public class VuExtractSessionTest {

    /**
     * DAY is whole days in epoch seconds. TODAY cuts the current time down to UTC midnight by
     * integer division: 1000000 s / 86400 = 11, and 11 * 86400 = 950400.
     */
    static final long DAY = 86400, TODAY = System.currentTimeMillis() / 1000 / DAY * DAY;

    /**
     * These are instance fields, and JUnit makes a new instance for each test, so every test
     * starts with an empty stream and an empty event list that download then fills.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<ProgressEvent> events = new ArrayList<>();

    /**
     * Returns the ISO date of the UTC day at the given offset from today. It uses the same UTC day
     * base as TODAY, so day(-3) and TODAY - 3 * DAY name the same day.
     */
    static String day(int offset) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(offset).toString();
    }

    /** A first-generation unit with activities three days ago and yesterday, none on the day between. */
    static UnitData unit() {
        // Activity lines are "HH:MM state" changes within each day. There is one event, code 0x05,
        // lasting one minute, and a run of speed samples that starts at 09:30 yesterday.
        return new UnitData().vin("WDB9634031L123456").registration(15, "1234ABC")
                .day(day(-3), "00:00 rest", "07:30 work", "08:00 drive", "12:00 break", "12:45 drive", "17:00 rest")
                .day(day(-1), "00:00 rest", "09:00 drive", "15:00 rest")
                .event(0x05, utc(day(-3) + " 08:00"), utc(day(-3) + " 08:01"))
                .speed(utc(day(-1) + " 09:30"), 0, 10, 20, 35, 50, 62, 70, 80);
    }

    /**
     * Builds one expected request string per day, each a DAY apart. For example, first = 100 and
     * count = 2 give "02 100" and "02 86500".
     */
    static List<String> days(long first, int count) {
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < count; i++) asked.add("02 " + (first + i * DAY));
        return asked;
    }

    /**
     * The session reports progress to events::add and writes blocks to out. The returned list
     * holds the requests in the order the unit received them.
     */
    List<String> download(VehicleUnit unit, String kind, Date from, Date to, List<VuPart> parts) throws Exception {
        new FullExtractSession(new SessionParams(events::add, out, new VuLink.Local(unit), kind, from, to, parts)).execute();
        return transfers(unit);
    }

    @Test
    public void downloadBetweenTwoDatesSkipsADayWithoutData() throws Exception {
        // from is noon three days back. The range up to from + 2 * DAY therefore spans three
        // calendar days, and the middle one has no data.
        long from = TODAY - 3 * DAY + 12 * 3600;
        VehicleUnit unit = new VehicleUnit(unit()).emptyDayCode(0xFA);

        List<String> asked = download(unit, null, new Date(from * 1000), new Date((from + 2 * DAY) * 1000),
                Arrays.asList(VuPart.ACTIVITIES, VuPart.SPEED));

        List<String> expected = new ArrayList<>(Arrays.asList("21", "01"));
        // Three day requests start 1440 seconds before from. The empty middle day is still asked
        // for, but blocks counts only 2 days in the output.
        expected.addAll(days(from - 1440, 3));
        expected.add("04");
        assertEquals(expected, asked);
        assertEquals("2 days 04", blocks(out.toByteArray()));
        assertEquals("message.extract.finished 11/11", last(events));
    }

    @Test
    public void busyPendingAndRefusedRepliesLeaveTheOtherBlocks() throws Exception {
        VehicleUnit unit = new VehicleUnit(unit())
                .respondPending(0x83, 0x01, 1)        // on the second part of the overview
                .respondPending(0x36, 0x05, 2)
                .refuse(0x36, 0x04, 0x21, 1)          // busy: sent again
                .refuse(0x36, 0x03, 0x22, 1);         // refused: skipped after a reconnect

        List<String> asked = download(unit, "FULLDOWNLOAD", null, null,
                Arrays.asList(VuPart.TECHNICALDATA, VuPart.SPEED, VuPart.INCIDENTS_FAILS));

        // The busy block 04 is asked twice and the refused block 03 only once. The output holds 04
        // and 05 but no 03.
        assertEquals(Arrays.asList("21", "01", "05", "04", "04", "03"), asked);
        assertEquals("0 days 04 05", blocks(out.toByteArray()));
        // Counts the frames the unit received that start with this prefix.
        assertEquals(2, unit.received().stream().filter(f -> f.startsWith("81EEF081")).count());
    }

    @Test
    public void aBadChecksumIsAskedAgainUntilANoisyLineGivesTheBlockUp() throws Exception {
        VehicleUnit unit = new VehicleUnit(unit())
                .respondPending(0x36, 0x05, 1).corrupt(0x36, 0x05, 1)   // bad after a pending frame
                .corrupt(0x36, 0x03, 50);                                // bad again and again

        List<String> asked = download(unit, "FULLDOWNLOAD", null, null,
                Arrays.asList(VuPart.TECHNICALDATA, VuPart.INCIDENTS_FAILS));

        // The corrupt 05 is asked one more time and then kept. Block 03 stays corrupt for 50
        // replies, yet it is requested only 11 times before it is left out of the output.
        List<String> expected = new ArrayList<>(Arrays.asList("21", "01", "05", "05"));
        expected.addAll(Collections.nCopies(11, "03"));
        assertEquals(expected, asked);
        assertEquals("0 days 05", blocks(out.toByteArray()));
    }
}
