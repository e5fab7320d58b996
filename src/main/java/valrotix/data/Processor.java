package valrotix.data;

/**
 * Has the same process signature as Receiver, plus getCount; Channel builds on it.
 */
public interface Processor {

    /**
     * Processes data.
     *
     * @param data
     *            buffer with data
     * @param startIndex
     *            index in buffer
     * @param generation
     *            valrotix generation
     */
    void process(byte[] data, int startIndex, Generation generation);

    /**
     * Returns the count.
     */
    int getCount();
}
