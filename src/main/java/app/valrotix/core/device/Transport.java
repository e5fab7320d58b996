package app.valrotix.core.device;

import valrotix.files.core.extraction.ProgressEvent;

/**
 * Receives the progress of an extraction.
 */
public interface Transport {

	void onProgress(ProgressEvent event);
}
