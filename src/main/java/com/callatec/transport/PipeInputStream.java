/*
 * Buffers byte chunks pushed by one thread through addChunk so that another thread can read them
 * byte by byte as an InputStream. addChunk, read and reset all lock the same monitor: addChunk
 * notifies, and read waits up to the timeout when no chunk is loaded. Chunks are consumed in
 * arrival order.
 */
package com.callatec.transport;

import app.valrotix.core.vu.extract.NoResponseException;

import com.callatec.util.FileLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PipeInputStream extends InputStream {

	/**
	 * FIFO of pending chunks; current is the chunk being read, and offset is its next index, with
	 * -1 meaning none is loaded.
	 */
	protected List<byte[]> chunks = new ArrayList<>();
	protected long timeout = 1000L;
	protected int offset = -1;
	protected byte[] current = null;



	public void setTimeout(long timeoutInMillis) {
		this.timeout = timeoutInMillis;
	}

	public synchronized void addChunk(final byte[] data) {
		if ((data != null) && (data.length > 0)) {
			chunks.add(data);
			this.notify();
		}
	}

	@Override
	public synchronized int read() throws NoResponseException  {
		clearIfConsumed();
		if ((offset < 0) || (current == null)) {
			try {
				// Waits at most once, and a notify, the timeout or a swallowed interrupt all fall
				// through to the second check; with the default timeout of 1000 and no chunk,
				// NoResponseException follows after about a second.
				this.wait(timeout);
			} catch(InterruptedException e) {}
		} else { 
			// The mask yields 0..255, so a data byte 0xFF reads as 255 rather than -1.
			return current[offset++] & 0xFF; 
		}
		
		clearIfConsumed();
		if ((offset >= 0) && (current != null)) {
			return current[offset++] & 0xFF;
		}
		FileLogger.debug("No encuentro datos tras la espera :(");
		throw new NoResponseException();		
	}

	private void clearIfConsumed() {
		if ((current != null) && (offset >= current.length)) {
			offset = -1;
			current = null;
		}
		loadNextChunk();
	}

	private void loadNextChunk() {
		if ((offset == -1) && (chunks.size() > 0)) {
			current = chunks.remove(0);
			offset = 0;
		}
	}
	
	@Override
	public synchronized void reset() {
		chunks.clear();
		offset = -1;
		current = null;
	}
}
