/*
 * Registers and unregisters ActivityResultListener instances that receive activity results.
 */
package com.callatec.report;

public interface ResultListenerRegistry {
	public void addListener(ActivityResultListener listener);
	public void removeListener(ActivityResultListener listener);
}
