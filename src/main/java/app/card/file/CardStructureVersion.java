/*
 * Copies the 2-byte structure version and maps its first byte to a generation: 0 gives FIRST, 1
 * gives SECOND and any other value gives null. CardApplicationIdentification parses the rest of
 * its block with that generation.
 */
package app.card.file;

import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardStructureVersion implements Processor {

    protected byte[] versionBytes;    // 2b

    @Override
    public int getCount() {
        return versionBytes.length;
    }

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        if (bytes.length - startOffset < 2) {
            throw new IllegalArgumentException("CardStructureVersion length must be 2");
        }

        versionBytes = new byte[2];
        System.arraycopy(bytes, startOffset, versionBytes, 0, versionBytes.length);
    }

    /**
     * Must follow process; before that versionBytes is null and this throws NullPointerException.
     */
    public Generation getGeneration() {
        if (versionBytes[0] == 0) return Generation.FIRST;
        if (versionBytes[0] == 1) return Generation.SECOND;
        return null;
    }

    @Override
    public String toString() {
        return versionBytes != null ? versionBytes[0] + " / " + versionBytes[1] : "";
    }
}
