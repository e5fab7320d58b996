package valrotix.util;

/**
 * logging interface
 */
public interface Logger {

	/** log a message
	 * @param level level
	 * @param message message
	 */
	void log(String level, String message);

	/** log an error.
	 *
	 * @param t throwable
	 */
	void logError(Throwable t);

}
