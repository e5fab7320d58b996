/*
 * Frame with service 54 whose optional byte is a tag picked from a kind number and a Generation.
 * Its payload is a four-byte value from DataUtils.toBytes4, or is absent when the value is null.
 * The frame counts as final only when the chosen tag is 6.
 */
package app.frames;

import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class ConfigFrame extends CommandFrame implements FinalFrame {
    /**
     * Tags for kinds 1 to 5 when the generation equals Generation.FIRST; the second set (33 to 37)
     * is used for any other generation, null included.
     */
    private static final Byte firstTag1 = (byte) 1;
    private static final Byte firstTag2 = 2;
    private static final Byte firstTag3 = 3;
    private static final Byte firstTag4 = 4;
    private static final Byte firstTag5 = 5;
    private static final Byte secondTag1 = 33;
    private static final Byte secondTag2 = 34;
    private static final Byte secondTag3 = 35;
    private static final Byte secondTag4 = 36;
    private static final Byte secondTag5 = 37;
    public static final Byte tag6 = 6;

    public ConfigFrame(byte source, int kind, Long value, Generation generation) {
        super((byte) -128, source, (byte) 54, selectTag(kind, generation), encodeLength(value));
    }


    /**
     * Example: kind 3 gives 3 with Generation.FIRST and 35 with any other generation. Kind 6 gives
     * 6 for every generation, and any kind outside 1 to 6 gives null, so the frame gets no
     * optional byte.
     */
    public static Byte selectTag(int kind, Generation generation) {
        switch (kind) {
            case 1:
                return Generation.FIRST.equals(generation) ? firstTag1 : secondTag1;
            case 2:
                return Generation.FIRST.equals(generation) ? firstTag2 : secondTag2;
            case 3:
                return Generation.FIRST.equals(generation) ? firstTag3 : secondTag3;
            case 4:
                return Generation.FIRST.equals(generation) ? firstTag4 : secondTag4;
            case 5:
                return Generation.FIRST.equals(generation) ? firstTag5 : secondTag5;
            case 6:
                return tag6;
            default:
                return null;
        }
    }

    public static boolean isTagTwo(byte tag) {
        return tag == firstTag2 || tag == secondTag2;
    }

    public static byte[] encodeLength(Long value) {
        // Only the low 32 bits of the Long survive intValue before conversion.
        return value == null ? null : DataUtils.toBytes4(value.intValue());
    }

    public static boolean isTagSix(byte tag) {
        return tag == tag6;
    }

    @Override
    public boolean isFinal() {
        return this.optionalByte != null && isTagSix(this.optionalByte);
    }
}
