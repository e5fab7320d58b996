package valrotix.data;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds small synthetic downloads for the tests: vehicle-unit files (blocks 0x76 01..05 or
 * 0x76 21..25) and driver-card record streams ([FID 2][type 1][length 2][data]).
 */
public final class TachoFiles {

    static final long NOW = 1709647620L;            // 2024-03-05 14:07:00 UTC, the unit's clock
    static final long MIN = NOW - 30 * 86400L;       // downloadable period
    static final long MAX = NOW - 3600;
    static final long LAST = NOW - 7 * 86400L;       // last download
    static final long CARD_DOWNLOAD = NOW - 3600;    // 0x050E of the card
    static final long ACTIVITY_DAY = 1709510400L;    // 2024-03-04 00:00 UTC, the card's last day

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final boolean gen2;

    private TachoFiles(boolean gen2) {
        this.gen2 = gen2;
    }

    private TachoFiles u8(int v) { out.write(v); return this; }
    private TachoFiles u16(int v) { return u8(v >> 8).u8(v); }
    private TachoFiles u24(int v) { return u8(v >> 16).u16(v); }
    private TachoFiles u32(long v) { return u16((int) (v >> 16)).u16((int) v); }
    private TachoFiles fill(int n, int v) { for (int i = 0; i < n; i++) u8(v); return this; }
    private TachoFiles bytes(byte[] b) { out.write(b, 0, b.length); return this; }

    /** Space-padded ASCII of n bytes. */
    private TachoFiles text(String s, int n) {
        return bytes(Arrays.copyOf(String.format("%-" + n + "s", s).getBytes(StandardCharsets.US_ASCII), n));
    }

    /** Code page byte, then n bytes of text. */
    private TachoFiles name(String s, int n) { return u8(1).text(s, n); }

    /** Gen2: a record array header (type, record size, count). Gen1: a counter of counterBytes, or nothing. */
    private TachoFiles array(int size, int count, int counterBytes) {
        if (gen2) return u8(1).u16(size).u16(count);
        return counterBytes == 1 ? u8(count) : counterBytes == 2 ? u16(count) : this;
    }

    /** Driver card number E123456789012301 with equipment type and nation; Gen2 adds the generation. */
    private TachoFiles fullCardNumber() {
        u8(1).u8(15).text("E1234567890123", 14).text("0", 1).text("1", 1);
        return gen2 ? u8(2) : this;
    }

    private TachoFiles signature() { return gen2 ? array(64, 1, 0).fill(64, 0x5A) : fill(128, 0x5A); }

    private TachoFiles block(int trep) { return u8(0x76).u8(gen2 ? trep + 0x20 : trep); }

    private byte[] get() { return out.toByteArray(); }

    /** Overview block (0x76 01 or 0x76 21): registration 1234BCD of nation E (Gen1 only). */
    static byte[] overview(Generation g) {
        TachoFiles f = new TachoFiles(g == Generation.SECOND).block(0x01);
        int cert = f.gen2 ? 205 : 194;
        f.array(cert, 1, 0).fill(cert, 0x11).array(cert, 1, 0).fill(cert, 0x22);
        f.array(17, 1, 0).text("VF1234567890ABCDE", 17);
        if (f.gen2) f.array(14, 1, 0); else f.u8(15);
        f.name("1234BCD", 13);
        f.array(4, 1, 0).u32(NOW).array(8, 1, 0).u32(MIN).u32(MAX).array(1, 1, 0).u8(0x10);
        f.array(f.gen2 ? 59 : 58, 1, 0).u32(LAST).fullCardNumber().name("ACME", 35);
        f.array(f.gen2 ? 99 : 98, 0, 1).array(f.gen2 ? 32 : 31, 0, 1);
        return f.signature().get();
    }

    /** A whole unit download: overview, activities, events and faults, speed, technical data. */
    public static byte[] unit(Generation g) {
        TachoFiles f = new TachoFiles(g == Generation.SECOND);
        f.bytes(overview(g));
        // activities: day, odometer, one card insertion, two activity changes, one place, one specific condition
        f.block(0x02).array(4, 1, 0).u32(ACTIVITY_DAY).array(3, 1, 0).u24(123456);
        f.array(f.gen2 ? 131 : 129, 1, 2).name("GARCIA", 35).name("JUAN", 35).fullCardNumber()
                .u32(NOW - 80000).u32(NOW - 3600).u24(1000).u8(0).u32(NOW - 3600).u24(1500)
                .u8(15).name("1234BCD", 13).u32(NOW - 90000).u8(0);
        if (f.gen2) f.u8(2);
        f.array(2, 2, 2).u16(0).u16(0x1800);
        f.array(f.gen2 ? 40 : 28, 1, 1).fullCardNumber().u32(NOW - 80000).u8(0).u8(15).u8(1).u24(1000);
        if (f.gen2) f.u32(NOW - 80000).u8(1).u24(0x010203).u24(0x040506);
        if (f.gen2) f.array(36, 0, 0);
        f.array(5, 1, 2).u32(NOW - 5000).u8(1).signature();
        // events and faults: no faults or events, overspeed control, one time adjustment
        f.block(0x03).array(83, 0, 1).array(86, 0, 1).array(9, 1, 0).u32(NOW - 100).u32(NOW - 200).u8(3)
                .array(35, 0, 1).array(f.gen2 ? 99 : 98, 1, 1).u32(NOW - 7000).u32(NOW - 6900)
                .name("TALLER", 35).name("CALLE 1", 35).fullCardNumber().signature();
        // detailed speed: one minute
        f.block(0x04).array(64, 1, 2).u32(NOW - 60).fill(60, 50).signature();
        // technical data: identification, sensor, one calibration (Gen2: empty arrays)
        f.block(0x05).array(f.gen2 ? 126 : 116, 1, 0).name("MAKER", 35).name("ADDR", 35).text("PART", 16)
                .u32(1234).u16(0x0312).u8(6).u8(1).text("V1.0", 4).u32(NOW - 999999).u32(NOW - 9999999)
                .text("e1-84", f.gen2 ? 16 : 8);
        if (f.gen2) {
            f.u8(2).u8(0).array(28, 0, 0).array(28, 0, 0).array(200, 0, 0).array(80, 0, 0).array(20, 0, 0)
                    .array(80, 0, 0);
        } else {
            f.text("SENSOR01", 8).text("APPROV01", 8).u32(NOW - 9999999).u8(1).u8(3).name("TALLER", 35)
                    .name("CALLE 1", 35).fullCardNumber().u32(NOW - 300 * 86400L).text("VF1234567890ABCDE", 17)
                    .u8(15).name("1234BCD", 13).u16(8000).u16(4000).u16(2000).text("285/70R19.5", 15).u8(90)
                    .u24(1000).u24(5000).u32(NOW - 300 * 86400L).u32(NOW - 300 * 86400L).u32(NOW + 700 * 86400L);
        }
        return f.signature().get();
    }

    private TachoFiles record(int fid, int type, byte[] data) { return u16(fid).u8(type).u16(data.length).bytes(data); }

    private static byte[] cardIdentification() {
        return new TachoFiles(false).u8(15).text("E1234567890123", 14).text("0", 1).text("1", 1).name("DGT", 35)
                .u32(NOW - 400 * 86400L).u32(NOW - 400 * 86400L).u32(NOW + 1400 * 86400L)
                .name("GARCIA", 35).name("JUAN", 35).u32(0x19800101L).text("es", 2).get();
    }

    /** Driver card of JUAN GARCIA, card E123456789012301 issued by E, as CardExtractor writes it. */
    public static byte[] card(boolean gen2, boolean vuPrefix, long lastCardDownload) {
        TachoFiles f = new TachoFiles(false);
        if (vuPrefix) f.u8(0x76).u8(0x06);
        f.record(0x0005, 0, new byte[8]).record(0x0002, 0, new byte[25]);
        f.record(0x0501, 0, new TachoFiles(false).u8(1).u16(0).u8(6).u8(12).u16(0x1C).u16(0x78).u8(112).get())
                .record(0x0501, 1, new byte[128]);
        f.record(0x0520, 0, cardIdentification()).record(0x0520, 1, new byte[128]);
        f.record(0x050E, 0, new TachoFiles(false).u32(lastCardDownload).get());
        // activity: oldest and newest day both at 0; one day with changes at 00:00 and 10:00
        f.record(0x0504, 0, new TachoFiles(false).u16(0).u16(0).u16(0).u16(16).u32(ACTIVITY_DAY).u16(1).u16(300)
                .u16(0).u16(600).fill(20, 0).get());
        if (gen2) {
            f.record(0x0501, 2, new TachoFiles(false).u8(1).u16(0x0100).u8(6).u8(12).u16(0x1C).u16(0x78).u16(112)
                    .u16(10).u16(10).u16(10).get());
            f.record(0x0520, 2, cardIdentification()).record(0x0520, 3, new byte[64]);
        }
        return f.get();
    }
}
