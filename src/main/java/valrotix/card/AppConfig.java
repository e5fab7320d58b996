package valrotix.card;

import valrotix.files.core.extraction.ProgressEvent;
import valrotix.util.LoggerFactory;

/**
 * Base of a card extraction: reportProgress advances the step and reports it to the session's
 * listener as a ProgressEvent out of the total set by setTotalSteps.
 */
public abstract class AppConfig {

	private final ExtractionSession session;
	private int step;
	private int totalSteps;

	public AppConfig(ExtractionSession session) {
		this.session = session;
	}

	public abstract void extract() throws Exception;

	public ExtractionSession getSession() {
		return session;
	}

	public Connection getConnection() {
		return session.getConnection();
	}

	/**
	 * Sets the number of steps the progress is measured against; the steps already made stay.
	 */
	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}

	protected void reportProgress(String key, Object[] args, int increment) {
		step += increment;
		session.getTransport().onProgress(new ProgressEvent(key, args, step, totalSteps));
	}

	/**
	 * Logs only with extraction debugging on.
	 */
	protected void log(String level, String message) {
		if (valrotix.vu.lib.extraction.AppConfig.debugExtraction) {
			LoggerFactory.getInstance().log(level, message);
		}
	}

	protected void logError(String message, Throwable error) {
		if (valrotix.vu.lib.extraction.AppConfig.debugExtraction) {
			if (message != null) {
				LoggerFactory.getInstance().log("ERRO", message);
			}
			LoggerFactory.getInstance().logError(error);
		}
	}
}
