package valrotix.card.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.valrotix.core.device.ApduMessage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import standin.card.CardDescription;
import standin.card.TachoCard;
import valrotix.files.core.extraction.ProgressEvent;

/** Driver-card downloads through CardExtractor against the tachograph-card stand-in. */
public class CardExtractorTest {

    /** An ApduTransport that hands each command to the card, as a reader does. */
    static class CardLink implements ApduTransport {
        final TachoCard card;
        /**
         * Holds SW1 SW2 of each reply as four hex digits, in order; the tests look statuses up
         * with contains.
         */
        final List<String> sent = new ArrayList<>();

        CardLink(TachoCard card) {
            this.card = card;
        }

        @Override
        public ApduResponse send(Apdu c) {
            // Builds a short APDU from CLA INS P1 P2, then Lc and the data when there is data,
            // otherwise Le when it is non-zero; a zero Le adds no byte.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(c.getCla());
            b.write(c.getIns());
            b.write(c.getP1());
            b.write(c.getP2());
            if (c.getData() != null) {
                b.write(c.getData().length);
                b.writeBytes(c.getData());
            } else if (c.getLe() != 0) {
                b.write(c.getLe());
            }
            byte[] reply = card.process(b.toByteArray());
            // The last two bytes of the reply are taken as the status word; getData below returns
            // the reply without them.
            sent.add(String.format("%02X%02X", reply[reply.length - 2], reply[reply.length - 1]));
            return new ApduResponse() {
                public byte getSw1() { return reply[reply.length - 2]; }
                public byte getSw2() { return reply[reply.length - 1]; }
                public byte[] getRawBody() { return reply; }
                public byte[] getData() { return Arrays.copyOf(reply, reply.length - 2); }
            };
        }

        public void open() { card.reset(); }
        public void close() {}
        public void setTimeout(long millis) {}
        public void setDelay(long millis) {}
        /**
         * Both raw paths throw, so any use of them fails the test instead of getting round send.
         */
        public byte[] transmit(ApduMessage message) { throw new UnsupportedOperationException(); }
        public void setChannel(byte channel) {}
        public boolean isConnected() { return true; }
        public byte[] transmitRaw(byte[] data, boolean expectReply) { throw new UnsupportedOperationException(); }
    }

    static CardDescription driver() {
        return new CardDescription().cardNumber("E123456789012300").holder("GARCIA", "JUAN").nation(14)
                .lastDownload("2024-03-01")
                .day("2024-03-04", 310, 0, CardDescription.BREAK, 420, CardDescription.DRIVE, 1020, CardDescription.BREAK);
    }

    /** Runs the extraction and returns the records written, keyed "fid/type". */
    static Map<String, byte[]> extract(CardLink link, ByteArrayOutputStream out, List<ProgressEvent> events) throws Exception {
        new CardExtractor(new CardSession(events::add, out, link, link.card.getAtr())).extract();
        Map<String, byte[]> records = new LinkedHashMap<>();
        ByteBuffer in = ByteBuffer.wrap(out.toByteArray());
        while (in.hasRemaining()) {
            // For example, fid 0xC101 with type 2 gives the key "C101/2".
            String key = String.format("%04X/%d", in.getShort(), in.get());
            // The & 0xFFFF reads the length as unsigned: 0x8000 becomes 32768, not a negative
            // size.
            byte[] data = new byte[in.getShort() & 0xFFFF];
            in.get(data);
            records.put(key, data);
        }
        return records;
    }

    @Test
    public void shortFilesAreReadThroughTheLengthFallbacks() throws Exception {
        // C101 answers 6Cxx, C109 6700 (then one byte a read), C108 ends on 6B00
        TachoCard card = new TachoCard(driver().secondGeneration(true)
                .fileSize(2, 0xC101, 300).fileSize(2, 0xC109, 200).fileSize(2, 0xC108, 255));
        CardLink link = new CardLink(card);

        Map<String, byte[]> records = extract(link, new ByteArrayOutputStream(), new ArrayList<>());

        // Each file must come back whole and byte-exact, whatever fallback was needed to read it.
        assertArrayEquals(card.file(2, 0xC101), records.get("C101/2"));
        assertArrayEquals(card.file(2, 0xC109), records.get("C109/2"));
        assertArrayEquals(card.file(2, 0xC108), records.get("C108/2"));
        // 0x2D is 45, which is what is left of the 300-byte C101 after 255 bytes.
        assertTrue(link.sent.contains("6C2D"));
        assertTrue(link.sent.contains("6700"));
        assertTrue(link.sent.contains("6B00"));
    }

    @Test
    public void anOutputThatFailsEndsTheExtraction() {
        CardLink link = new CardLink(new TachoCard(driver()));
        // room starts at 1000 and is tested before it is decremented, so writes 1 to 1000 pass and
        // the 1001st throws.
        OutputStream full = new OutputStream() {
            int room = 1000;

            @Override
            public void write(int b) throws IOException {
                if (room-- == 0) throw new IOException("disk full");
            }
        };

        IOException e = assertThrows(IOException.class,
                () -> new CardExtractor(new CardSession(event -> { }, full, link, link.card.getAtr())).extract());
        // The matching message shows that the stream's own exception reached the caller rather
        // than one raised by the extractor.
        assertEquals("disk full", e.getMessage());
    }
}
