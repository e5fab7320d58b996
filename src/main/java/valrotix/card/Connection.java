package valrotix.card;

import app.valrotix.core.device.ApduMessage;

import java.io.IOException;

/**
 * The link to a card through a reader.
 */
public interface Connection {

	/**
	 * Powers the card in the reader and makes it ready for commands.
	 */
	void open() throws IOException;

	void close() throws IOException;

	void setTimeout(long millis);

	void setDelay(long millis);

	/**
	 * Sends a command APDU and returns the card's reply, status word included.
	 */
	byte[] transmit(ApduMessage message) throws IOException;

	void setChannel(byte channel);

	boolean isConnected();

	byte[] transmitRaw(byte[] data, boolean expectReply) throws IOException;
}
