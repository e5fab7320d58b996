package valrotix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static valrotix.data.TachoFiles.*;

import app.valrotix.data2.ActivityRecord;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

/**
 * Names given to downloaded files (DataExporter.buildFileName: DataFileReader.open(bytes).readField(null,
 * format, now)) and the overview values the unit download period is computed from.
 */
public class FileNameTest {

    /** The export time the app passes in: 2024-06-01 08:30 UTC. */
    private static Calendar exportTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(1717230600000L);
        return cal;
    }

    /** Formats 0 and 1 (Europe) give the .DDD name, 2 (France) the .AIB one, 3 (Spain) the .TGD one. */
    private static void assertNames(byte[] file, String ddd, String aib, String tgd) throws Exception {
        String[] names = new String[4];
        for (byte format = 0; format < 4; format++) {
            names[format] = DataFileReader.open(file).readField(null, format, exportTime());
        }
        assertEquals(Arrays.asList(ddd, ddd, aib, tgd), Arrays.asList(names));
    }

    @Test
    public void unitFileIsNamedAfterItsVehicleInEachFormat() throws Exception {
        assertNames(unit(Generation.FIRST), "M_20240601_0830_1234BCD_VF1234567890ABCDE.DDD",
                "E__1234BCD20240601.AIB", "V_1234BCD_E_20240601_0830.TGD");
        // second-generation overviews carry no registration nation
        assertNames(unit(Generation.SECOND), "M_20240601_0830_1234BCD_VF1234567890ABCDE.DDD",
                "RFU1234BCD20240601.AIB", "V_1234BCD_RFU_20240601_0830.TGD");
    }

    @Test
    public void cardFileIsNamedAfterItsDriverInEachFormat() throws Exception {
        for (boolean gen2 : new boolean[] {false, true}) {
            for (boolean vuPrefix : new boolean[] {false, true}) {
                assertNames(card(gen2, vuPrefix, CARD_DOWNLOAD), "C_20240601_0830_J_GARCIA_E123456789012301.DDD",
                        "E__E12345678901230120240601.AIB", "C_E123456789012301_E_20240601_0830.TGD");
            }
        }
    }

    @Test
    public void nameWithoutExportTimeTakesTheDateFromTheFile() throws Exception {
        // ServerApiClient.detectFileName: readField(null, 3, null)
        assertEquals("V_1234BCD_E_20240305_1407.TGD",
                DataFileReader.open(unit(Generation.FIRST)).readField(null, (byte) 3, null));
        assertEquals("C_E123456789012301_E_20240305_1307.TGD",
                DataFileReader.open(card(false, false, CARD_DOWNLOAD)).readField(null, (byte) 3, null));
        // a last card download after 2100 is ignored; the last activity change (10:00) is used
        assertEquals("C_E123456789012301_E_20240304_1000.TGD",
                DataFileReader.open(card(false, false, 0xFFFFFFFEL)).readField(null, (byte) 3, null));
        // the same day written at 34 of the 36-byte cyclic area: its length wraps round to the start
        byte[] wrapped = card(false, false, 0xFFFFFFFEL);
        int area = wrapped.length - 36;
        byte[] day = Arrays.copyOfRange(wrapped, area, wrapped.length);
        for (int i = 0; i < 36; i++) wrapped[area + i] = day[(i + 2) % 36];
        wrapped[area - 3] = wrapped[area - 1] = 34;
        assertEquals("C_E123456789012301_E_20240304_1000.TGD",
                DataFileReader.open(wrapped).readField(null, (byte) 3, null));
    }

    @Test
    public void fileThatDoesNotParseIsRejected() {
        assertThrows(Exception.class, () -> DataFileReader.open(new byte[] {0x12, 0x34, 0x56, 0x78, 0, 0, 0}));
        byte[] unit = unit(Generation.FIRST);
        assertThrows(Exception.class, () -> DataFileReader.open(Arrays.copyOf(unit, unit.length - 1)));
    }

    @Test
    public void overviewGivesTheDownloadPeriod() {
        // as ExtractorBase.computeDownloadPeriod and CardLogger read it, past the 0x76 0x01 tag
        for (Generation g : Generation.values()) {
            ActivityRecord overview = new ActivityRecord();
            overview.process(overview(g), 2, g);
            assertEquals(NOW * 1000, overview.getCurrentTime().getDate().getTime());
            assertEquals(MIN, (long) overview.getDownloadablePeriod().getStartTime().getTimestamp());
            assertEquals(MAX, (long) overview.getDownloadablePeriod().getEndTime().getTimestamp());
            assertEquals(LAST, (long) overview.getLastDownload().getStartTime().getTimestamp());
            assertEquals(0x10, overview.getCardSlots().getSlotsStatus());
        }
    }
}
