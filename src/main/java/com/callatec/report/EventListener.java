package com.callatec.report;

import valrotix.files.core.extraction.ProgressEvent;

/**
 * Callback that receives the events an EventForwarder passes on.
 */
public interface EventListener {
	/**
	 * Called when an event is passed on to this listener
	 * @param event data describing the event
	 */
	public void onEvent(ProgressEvent event);

}
