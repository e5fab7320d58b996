package valrotix.files.core.extraction;

/**
 * One step of an extraction: a message key with its arguments, and the step reached out of max.
 */
public class ProgressEvent {

	private final String message;
	private final Object[] args;
	private final int progress;
	private final int max;

	public ProgressEvent(String message, Object[] args, int progress, int max) {
		this.message = message;
		this.args = args;
		this.progress = progress;
		this.max = max;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getArgs() {
		return args;
	}

	public int getProgress() {
		return progress;
	}

	public int getMax() {
		return max;
	}
}
