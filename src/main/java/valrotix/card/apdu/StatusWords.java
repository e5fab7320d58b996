/*
 * Maps card status-word pairs to message texts for throwOnError. Entries keyed by both bytes match
 * only that exact pair. Entries keyed by SW1 alone serve every SW2 under that first byte, through
 * the fallback in lookup. The table is filled once in the static block and only read afterwards.
 */
package valrotix.card.apdu;

import java.util.Hashtable;

public class StatusWords {

    /**
     * A raw Hashtable, so lookup casts each value back to String.
     */
    private static Hashtable STATUS_MESSAGES = new Hashtable();

    static {

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x90, (byte) 0x00), "");

        // Stored with a null SW2, so only the one-byte fallback key in lookup can match it.
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x61), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x62, (byte) 0x81), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x63), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x64, (byte) 0x00), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x65, (byte) 0x00), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x65, (byte) 0x81), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x66, (byte) 0x88), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x67, (byte) 0x00), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x00), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x82), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x83), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x85), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x86), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x87), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x69, (byte) 0x88), "");
        
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6a, (byte) 0x82), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6a, (byte) 0x86), "");
        STATUS_MESSAGES
                .put(new StatusWordKey((byte) 0x6a, (byte) 0x88), "");

        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6b, (byte) 0x00), "");

        // Like 0x61 and 0x63, this is a first-byte-only entry covering every SW2 that follows 6C.
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6c), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6d, (byte) 0x00), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6e, (byte) 0x00), "");
        STATUS_MESSAGES.put(new StatusWordKey((byte) 0x6f, (byte) 0x00), "");

    }

    public static String lookup(byte sw1, byte sw2) {

        StatusWordKey key = new StatusWordKey(sw1, sw2);

        // Statuses such as 0x61 are kept by their first byte alone, whatever the second.
        String message = (String) STATUS_MESSAGES.get(key);
        // For example, 61 10 has no exact entry, so the one-byte key for 61 is tried and found. 6A
        // 83 misses both keys and yields null.
        return message != null ? message : (String) STATUS_MESSAGES.get(new StatusWordKey(sw1));
    }

    /**
     * A null SW2 marks a first-byte-only key. equals never matches such a key to a two-byte key
     * with the same SW1.
     */
    public static class StatusWordKey {

        protected Byte sw1;
        protected Byte sw2;

        public StatusWordKey(byte sw1) {
            this.sw1 = new Byte(sw1);
            this.sw2 = null;
        }

        public StatusWordKey(byte sw1, byte sw2) {
            this.sw1 = new Byte(sw1);
            this.sw2 = new Byte(sw2);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StatusWordKey) {
                StatusWordKey o = (StatusWordKey) obj;

                if (!this.sw1.equals(o.sw1)) {
                    return false;
                }

                // A null SW2 equals only another null SW2, which keeps one-byte and two-byte keys
                // distinct.
                if (this.sw2 == null) {
                    if (o.sw2 == null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return this.sw2.equals(o.sw2);
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: a null SW2 adds 0, so key 61 hashes to 97 * 31 = 3007.
            return this.sw1.hashCode() * 31
                    + (sw2 == null ? 0 : sw2.hashCode());
        }
    }
}
