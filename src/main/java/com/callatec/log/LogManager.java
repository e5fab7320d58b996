package com.callatec.log;

import valrotix.util.LoggerFactory;

public class LogManager {

	private static Logger logger;

	/**
	 * Lazily installs a do-nothing logger on first use. Both this and setLogger also point the
	 * valrotix library's logging at the bridge below.
	 */
	public static Logger getLogger() {
		if (logger == null) {
			logger = new NullLogger();
			LoggerFactory.setInstance(new LibraryLogBridge());
		}
		return logger;
	}

	public static void setLogger(Logger newLogger) {
		logger = newLogger;
		LoggerFactory.setInstance(new LibraryLogBridge());
	}

	public static class NullLogger implements Logger {

		@Override
		public void log(String tag, String message) {
		}

		@Override
		public void logException(Throwable e) {
		}

	}

	/**
	 * Looks up the current app logger on every call, so a later setLogger also redirects library
	 * output. The library's tag is replaced by "INFO".
	 */
	public static class LibraryLogBridge implements valrotix.util.Logger {

		@Override
		public void log(String tag, String message) {
			LogManager.getLogger().log("INFO", message);
		}

		@Override
		public void logError(Throwable e) {
			LogManager.getLogger().logException(e);
		}

	}

}
