package app.session;

import static com.callatec.testing.VuLink.blocks;
import static com.callatec.testing.VuLink.last;
import static com.callatec.testing.VuLink.transfers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import b.c.a.a.j.session.Protocol;
import b.c.a.a.j.session.VuExtractSessionTest;
import com.callatec.testing.VuLink;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import standin.card.CardDescription;
import standin.card.TachoCard;
import standin.vu.VehicleUnit;
import valrotix.files.core.extraction.ProgressEvent;

/** Remote vehicle-unit downloads (source 0xFB) with the company card relayed to the unit through a CardClient. */
public class RemoteVuExtractTest {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<ProgressEvent> events = new ArrayList<>();
    final TachoCard company = new TachoCard(new CardDescription().cardNumber("ESTANDINCOMP0100")
            .company("STAND-IN COMPANY", "STAND-IN STREET 1"));
    final CardClient relay = new CardClient() {
        public byte[] readCard() { return company.reset(); }
        public byte[] sendCard(byte[] apdu) { return company.process(apdu); }
    };

    @After
    public void restoreTimeouts() {
        Protocol.shortTimeout = 4000;
        Protocol.longTimeout = 9000;
    }

    @Test
    public void fullDownloadWithTheRelayedCompanyCardGivesTheNamedUnitFile() throws Exception {
        VehicleUnit unit = new VehicleUnit(VuExtractSessionTest.unit());

        new FullVuExtract(new SessionRequest(events::add, out, new VuLink.Remote(unit), false, false, relay,
                "FULLDOWNLOAD", null, null, VuExtractSessionTest.ALL)).execute();

        assertTrue(company.isAuthenticated());
        List<String> expected = new ArrayList<>(Arrays.asList("21", "01"));
        expected.addAll(VuExtractSessionTest.days(VuExtractSessionTest.TODAY - 3 * 86400, 5));
        expected.addAll(Arrays.asList("05", "04", "03"));
        assertEquals(expected, transfers(unit));
        assertEquals("M_20240601_0830_1234ABC_WDB9634031L123456.DDD", VuExtractSessionTest.name(out.toByteArray()));
        assertEquals("2 days 03 04 05", blocks(out.toByteArray()));
        assertEquals("message.extract.finished 12/12", last(events));
    }

    @Test
    public void driverCardThroughTheUnitGivesTheNamedCardFile() throws Exception {
        TachoCard driver = new TachoCard(new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN"));
        VehicleUnit unit = new VehicleUnit(VuExtractSessionTest.unit().cardInSlot(driver::process));

        new BasicVuExtract(new VuBasicSession(events::add, out, new VuLink.Remote(unit), false, false, relay)).execute();

        assertEquals(Arrays.asList("21", "01", "06"), transfers(unit));
        assertEquals("C_20240601_0830_J_GARCIA_E123456789012300.DDD", VuExtractSessionTest.name(out.toByteArray()));
        assertEquals("message.extract.finished 5/5", last(events));
    }
}
