package com.callatec.report;

/**
 * Events go to the listener given at construction. With a null listener they are dropped.
 */
public class EventForwarder implements b.c.a.a.g {
	
	private final EventListener listener;
	
	public EventForwarder(EventListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void a(b.c.a.a.c_2 event) {
		// Read once into a local, so the null check and the call use the same reference.
		final EventListener l = this.listener;
		if (l != null) {
			l.onEvent(event);
		}
	}

}
