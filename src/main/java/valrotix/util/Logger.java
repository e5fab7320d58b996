package valrotix.util;

/**
 * logging interface
 */
public interface Logger {

	/** log a message
	 * @param string string
	 * @param string2 string2
	 */
	void log(String string, String string2);

	/** log an error.
	 *
	 * @param t throwable
	 */
	void logError(Throwable t);

}
