package valrotix.data;

/**
 * Reads from startIndex in data, given the valrotix generation of that buffer.
 */
public interface Receiver  {
    void process(byte[] data, int startIndex, Generation generation);
}
