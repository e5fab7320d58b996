package com.callatec.report;

/**
 * Callback that receives the events an EventForwarder passes on.
 */
public interface EventListener {
	/**
	 * Called when an event is passed on to this listener
	 * @param event data describing the event
	 */
	public void onEvent(b.c.a.a.c_2 event);

}
