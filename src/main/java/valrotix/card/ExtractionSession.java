package valrotix.card;

import app.valrotix.core.device.Transport;

import java.io.OutputStream;

/**
 * What a card extraction works on: the listener of its progress, the stream that receives the
 * card's files and the connection to the card.
 */
public abstract class ExtractionSession {

	private final Transport transport;
	private final OutputStream output;
	private final Connection connection;

	public ExtractionSession(Transport transport, OutputStream output, Connection connection) {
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

	public Connection getConnection() {
		return connection;
	}
}
