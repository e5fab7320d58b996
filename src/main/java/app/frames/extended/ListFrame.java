/*
 * Service 49 frame whose payload joins a non-empty list of byte-array requests in list order,
 * copied through an empty-array concat.
 */
package app.frames.extended;

import java.util.List;

public class ListFrame extends ExtendedFrame {
    /**
     * Two-byte entries to put into the request list; tagNone is empty and adds nothing when
     * joined.
     */
    public static byte[] tagOne = new byte[]{1, 0};
    public static byte[] tagThree = new byte[]{3, 0};
    public static byte[] tagFour = new byte[]{4, 0};
    public static byte[] tagFive = new byte[]{5, 0};
    public static byte[] tagNone = new byte[]{};

    public ListFrame(byte source, List<byte[]> requests) {
        super((byte) -128, source, (byte) 49, concat(new byte[0], concatAll(requests)));
    }

    /**
     * A single entry is returned as is, and the outer concat then copies it. More entries are
     * joined left to right, so tagOne then tagThree gives {1, 0, 3, 0}, and null entries add
     * nothing. A null or empty list throws the checked Exception without declaring it.
     */
    private static byte[] concatAll(List<byte[]> requests) {
        if (requests != null && requests.size() != 0) {
            if (requests.size() == 1) {
                return requests.get(0);
            } else {
                byte[] joined = requests.get(0);

                for (int index = 1; index < requests.size(); ++index) {
                    joined = concat(joined, requests.get(index));
                }

                return joined;
            }
        } else {
            throw sneakyThrow(new Exception("REQUEST_LIST_CANNOT_BE_EMPTY"));
        }
    }

    /**
     * Returns a new array holding first then second, with null treated as empty; for example,
     * tagOne with tagNone gives {1, 0}.
     */
    public static byte[] concatPair(byte[] first, byte[] second) {
        return concat(concat(new byte[0], first), concat(new byte[0], second));
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
