package app.valrotix.core.device;

import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

/**
 * The link to a vehicle unit, through the Bluetooth or the USB adapter.
 */
public interface Device {

	void openSession() throws IOException;

	void close() throws IOException;

	/**
	 * Sends a request and returns the unit's reply, or null for a request that gets none.
	 */
	byte[] sendCommand(ApduMessage message) throws VuException, IOException;

	/**
	 * Sends a command to the adapter itself (the master channel).
	 */
	byte[] processCommand(byte[] command, boolean expectReply) throws IOException;

	/**
	 * Sends one control byte to the adapter, such as the line speed.
	 */
	void sendByte(byte value) throws VuException, IOException;

	/**
	 * True when the adapter's master channel can be used, so the speed can be changed.
	 */
	boolean isReady();

	void setTimeout(long millis);

	void setDelay(long millis);
}
