package app.valrotix.core.vu;

import app.valrotix.core.device.Device;
import app.valrotix.core.device.DownloadSession;
import valrotix.files.core.extraction.ProgressEvent;
import valrotix.util.LoggerFactory;

/**
 * Base of a vehicle-unit extraction: each notifyMessage is one step, reported to the session's
 * listener as a ProgressEvent out of the total set by setTotalSteps.
 */
public abstract class AppConfig {

	private final DownloadSession session;
	private int step;
	private int totalSteps;

	public AppConfig(DownloadSession session) {
		this.session = session;
	}

	public abstract void execute() throws Exception;

	public DownloadSession getSession() {
		return session;
	}

	public Device getDevice() {
		return session.getConnection();
	}

	public Device getProtocol() {
		return getDevice();
	}

	/**
	 * Sets the number of steps the progress is measured against; the steps already made stay.
	 */
	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}

	protected void notifyMessage(String key, Object[] args) {
		session.getTransport().onProgress(new ProgressEvent(key, args, ++step, totalSteps));
	}

	/**
	 * Logs only with extraction debugging on. message is a String or a Throwable.
	 */
	protected void log(String level, Object message) {
		if (valrotix.vu.lib.extraction.AppConfig.debugExtraction) {
			if (message instanceof Throwable) {
				LoggerFactory.getInstance().logError((Throwable) message);
			} else {
				LoggerFactory.getInstance().log(level, (String) message);
			}
		}
	}
}
