/*
 * Adapts a Transport's progress callbacks to an EventListener, passing each ProgressEvent through
 * unchanged; with a null listener, onProgress does nothing.
 */
package com.callatec.report;

import app.valrotix.core.device.Transport;
import valrotix.files.core.extraction.ProgressEvent;

public class EventForwarder implements Transport {
	
	private final EventListener listener;
	
	public EventForwarder(EventListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onProgress(ProgressEvent event) {
		final EventListener l = this.listener;
		if (l != null) {
			l.onEvent(event);
		}
	}

}
