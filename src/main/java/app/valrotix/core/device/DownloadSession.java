package app.valrotix.core.device;

import java.io.OutputStream;

/**
 * What an extraction works on: the listener of its progress, the stream that receives the
 * downloaded data and the device it talks to.
 */
public abstract class DownloadSession {

	private final Transport transport;
	private final OutputStream output;
	private final Device connection;

	public DownloadSession(Transport transport, OutputStream output, Device connection) {
		this.transport = transport;
		this.output = output;
		this.connection = connection;
	}

	public Transport getTransport() {
		return transport;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public Device getConnection() {
		return connection;
	}
}
