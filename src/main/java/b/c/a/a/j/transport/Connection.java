package b.c.a.a.j.transport;

import app.valrotix.core.vu.extract.NoResponseException;

import java.io.IOException;

/**
 * Implementa el driver que convierte comandos con la VU a comandos sobre un
 * canal de transmisión.
 */
public interface Connection {
	
	/**
	 * Failure to get an acknowledgement is reported as NoResponseException, not as IOException.
	 */
	public int readAck()
		throws NoResponseException;
	
	public int read(byte[] buffer, int offset, int len)
		throws IOException;
	
	public void setTimeout(long timeout);
	
	public void write(byte[] data)
		throws IOException;
	
	public void setResponseTimeout(long duration);
	
	public void close();
}
