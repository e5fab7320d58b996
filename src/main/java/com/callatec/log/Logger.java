/*
 * Contract for sinks that take tagged text messages and thrown exceptions.
 */
package com.callatec.log;

public interface Logger {

	public void log(String tag, String message);

	public void logException(Throwable e);
	
}
