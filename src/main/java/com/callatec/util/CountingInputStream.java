/*
 * Wraps another stream and keeps a running total of the bytes it has delivered. Each read overload
 * forwards to the wrapped stream, adds whatever came back to position, then hands that total to
 * onBytesRead. End of stream (-1) or a zero-byte read leaves both the total and the hook
 * untouched.
 */
package com.callatec.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class CountingInputStream extends InputStream {

	protected InputStream source;
	protected long length;
	protected long position = 0;

	public CountingInputStream(InputStream source, long length) {
		super();
		this.source = source;
		this.length = length;
	}
	
	/**
	 * Receives the cumulative count, not the size of the latest read; for example, reads of 100
	 * and then 50 bytes report 100 and then 150.
	 */
	protected abstract void onBytesRead(long bytes);
	
	public int read() throws IOException {
		int count = source.read();
		// Single-byte reads count like the others, whatever length was given.
		if (count>=0) {
			position++;
			onBytesRead(position);
		}
		return count;
	}
	
	public int read(byte[] buffer) throws IOException {
		int count = source.read(buffer);
		if (count>0) {
			position+=count;
			onBytesRead(position);
		}
		return count;
	}
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int bytesRead = source.read(buffer, offset, count);
		if (bytesRead>0) {
			position+=bytesRead;
			onBytesRead(position);
		}
		return bytesRead;		
	}
	@Override
	public long skip(long byteCount) throws IOException {
		// InputStream.skip reads through read(byte[], int, int), which already counts the skipped bytes
		return super.skip(byteCount);
	}
}
