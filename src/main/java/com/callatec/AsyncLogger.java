/*
 * Collects log calls from any thread into a queue and writes them to FileLogger from one
 * background thread, which each instance starts in its constructor. log and logException only
 * enqueue an entry stamped with the caller's thread name and time, so callers never wait on file
 * output. The writer takes entries in arrival order, passes throwables to FileLogger.error along
 * with their message, and sends every other value as text to FileLogger.debug.
 */
package com.callatec;

import java.util.concurrent.LinkedBlockingQueue;

import com.callatec.log.Logger;
import com.callatec.util.FileLogger;

public class AsyncLogger implements Logger {

	private static class LogEntry {

		private final String level;
		private final long timestamp;
		private final Object value;
		private final String threadName;

		public LogEntry(String level, Object value, String threadName, long timestamp) {
			this.value = value;
			this.threadName = threadName;
			this.timestamp = timestamp;
			this.level = level;
		}

		public String getLevel() {
			return level;
		}

		public Object getValue() {
			return value;
		}

		public String getThreadName() {
			return threadName;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	/**
	 * With no capacity given, the bound is Integer.MAX_VALUE, so offer does not block the calling
	 * thread and in practice does not refuse entries.
	 */
	private final LinkedBlockingQueue<LogEntry> queue = new LinkedBlockingQueue<LogEntry>();

	private final Thread thread = new Thread(new LogWriter(), "logger-thread");

	public AsyncLogger() {
		thread.start();
	}

	/** Log a string message */
	@Override
	public void log(String level, String message) {
		// Thread name and time are taken here on the caller's thread; read later on the writer
		// thread they would name the writer and the time of writing.
		queue.offer(new LogEntry(level, message, Thread.currentThread().getName(), System.currentTimeMillis()));
	}

	/** Log an exception */
	@Override
	public void logException(Throwable t) {
		queue.offer(new LogEntry("ERRO", t, Thread.currentThread().getName(), System.currentTimeMillis()));
	}

	/** Thread logging messages */
	private class LogWriter implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					LogEntry entry = queue.take();

					// The timestamp is passed twice because %tT and %tL each use one argument: a
					// time of 14:03:07.250 gives "[INFO] 14:03:07.250\t[main]\tmessage".
					if (entry.getValue() instanceof Throwable)
						FileLogger.error(String.format("[%s] %tT.%tL\t[%s]\t%s\n", entry.getLevel(),
								entry.getTimestamp(), entry.getTimestamp(), entry.getThreadName(),
								((Throwable) entry.getValue()).getMessage()), (Throwable) entry.getValue());
					else
						FileLogger.debug(String.format("[%s] %tT.%tL\t[%s]\t%s\n", entry.getLevel(),
								entry.getTimestamp(), entry.getTimestamp(), entry.getThreadName(),
								String.valueOf(entry.getValue())));
				} catch (InterruptedException e) {
					// The interrupt is logged and the loop goes on, so an interrupt does not end
					// the writer thread.
					FileLogger.error(null, e);
				}
			}
		}
	}
}
