package valrotix.util;

public class LoggerFactory {

	/**
	 * single instance
	 */
	private static Logger instance;

	/**
	 * @return Returns the instance.
	 */
	public static Logger getInstance() {
		// Never returns null: a null instance, even after setInstance(null), is replaced by a
		// NoOpLogger.
		if (null == instance) {
			instance = new NoOpLogger();
		}
		return instance;
	}

	/**
	 * @param instance
	 *            The instance to set.
	 */
	public static void setInstance(Logger instance) {
		LoggerFactory.instance = instance;
	}

	/** a logger that ignores log messages
	 *
	 */
	public static class NoOpLogger implements Logger {

		@Override
		public void log(String level, String message) {
			//NoOp Logger does nothing
		}

		@Override
		public void logError(Throwable t) {
			// intentionally empty
		}

	}
}
